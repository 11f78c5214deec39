/*
 * Draws the control altar item as animated block geometry. A static controller shared by all
 * stacks is advanced by the partial tick, and its looping "idle" clip is kept started. The
 * resulting changes are applied to the model. The model is then drawn with the control altar
 * texture at the incoming light, and drawn again with the "altar_of_adaptation_ether" glow texture
 * through the render type function of AltarOfAdaptationRenderer. INSTANCE is the single renderer
 * object, also returned by getINSTANCE.
 */
package it.callefen.etheria.client.renderer.items;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.renderer.items.data.AnimatedInventoryItem;
import it.callefen.etheria.client.renderer.tiles.AltarOfAdaptationRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ControlAltarItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Created at class load, which is when the constructor's Minecraft.m_91087_() calls run.
     */
    public static final ControlAltarItemRenderer INSTANCE = new ControlAltarItemRenderer();

    public ControlAltarItemRenderer(){
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /**
     * One static controller for every stack, so all control altar items show the same animation
     * frame.
     */
    public static AnimatedInventoryItem item = new AnimatedInventoryItem();

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        {
            ResourceLocation texture = new ResourceLocation("etheria", "textures/block/control_altar.png");
            ResourceLocation textureGlow = new ResourceLocation("etheria", "textures/block/altar_of_adaptation_ether.png");
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/control_altar"));

            poseStack.m_85836_();
            // Half-block shift on X and Z centers the geometry; the matching m_85849_ comes after
            // the glow draw.
            poseStack.m_85837_(0.5D, 0.0D, 0.5D);
            AnimationController controller = item.getController();
            float deltaTime = Minecraft.m_91087_().getPartialTick();
            // The changes are read before the idle clip is requested, so this frame draws what
            // earlier calls set up.
            GeometryChanges changes = controller.apply(deltaTime);
            AnimationSet animationSet = AnimationStorage.getAnimations("etheria", "control_altar");

            if(animationSet != null) {
                if(animationSet.get("idle") != null) {
                    controller.startAnimation("idle", animationSet.get("idle"), LoopMode.LOOP);
                }
            }

            model.applyAnimChanges(changes);
            model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(texture)), packedLight, packedOverlay);

            // glow layer drawn at full sky light
            RenderType renderType = AltarOfAdaptationRenderer.RENDER_TYPE_FUNCTION.apply(textureGlow);
            // 15728640 equals 240 << 16, so only the sky half is raised and the low block-light
            // half is 0.
            model.renderModel(poseStack, buffer.m_6299_(renderType), 15728640, packedOverlay);
            poseStack.m_85849_();
        }
    }

    public static ControlAltarItemRenderer getINSTANCE() {
        return INSTANCE;
    }
}
