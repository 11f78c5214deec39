/*
 * Draws the altar of adaptation item from its block geometry, animated through one shared
 * controller. Each call does four things in order: it advances the controller by the partial tick,
 * keeps the looping "idle" clip started, applies the resulting geometry changes, and draws the
 * model twice. The first draw uses the base texture at the incoming light. The second uses a glow
 * texture through the render type built by the altar block renderer. A single static instance is
 * exposed through INSTANCE and getINSTANCE.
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

public class AltarOfAdaptationItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Built when the class is first loaded, so the constructor's Minecraft.m_91087_() calls run at
     * that moment.
     */
    public static final AltarOfAdaptationItemRenderer INSTANCE = new AltarOfAdaptationItemRenderer();

    public AltarOfAdaptationItemRenderer(){
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /**
     * Static, so every stack drawn by this renderer shares one controller and all copies animate
     * in step.
     */
    public static AnimatedInventoryItem item = new AnimatedInventoryItem();

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        {
            ResourceLocation texture = new ResourceLocation("etheria", "textures/block/altar_of_adaptation.png");
            ResourceLocation textureGlow = new ResourceLocation("etheria", "textures/block/altar_of_adaptation_hydro.png");
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/altar_of_adaptation"));

            poseStack.m_85836_();
            // Offsets the origin by half a block on X and Z so the geometry sits centered in the
            // item's cell; the m_85849_ call after the glow pass closes this pair.
            poseStack.m_85837_(0.5D, 0.0D, 0.5D);
            AnimationController controller = item.getController();
            float deltaTime = Minecraft.m_91087_().getPartialTick();
            // The changes come from the controller before startAnimation is called below, so the
            // pose drawn this frame reflects the state left by earlier calls.
            GeometryChanges changes = controller.apply(deltaTime);
            AnimationSet animationSet = AnimationStorage.getAnimations("etheria", "altar_of_adaptation");

            if(animationSet != null) {
                if(animationSet.get("idle") != null) {
                    controller.startAnimation("idle", animationSet.get("idle"), LoopMode.LOOP);
                }
            }

            model.applyAnimChanges(changes);
            model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(texture)), packedLight, packedOverlay);

            // glow layer drawn at full sky light
            RenderType renderType = AltarOfAdaptationRenderer.RENDER_TYPE_FUNCTION.apply(textureGlow);
            // 15728640 is 240 << 16: sky light is set to 240 in the high half and block light is
            // left at 0 in the low 16 bits.
            model.renderModel(poseStack, buffer.m_6299_(renderType), 15728640, packedOverlay);
            poseStack.m_85849_();
        }
    }

    public static AltarOfAdaptationItemRenderer getINSTANCE() {
        return INSTANCE;
    }
}
