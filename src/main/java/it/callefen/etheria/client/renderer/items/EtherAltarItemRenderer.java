/*
 * Draws the ether altar item as its animated block geometry in a single pass. A static controller
 * shared by every stack is advanced by the partial tick, its "idle" clip is kept looping when the
 * animation set provides one, and the changes are applied before the model is drawn with the ether
 * altar texture at the incoming light. There is no glow layer. The single renderer object is
 * INSTANCE, also returned by getINSTANCE.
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EtherAltarItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Constructed when the class loads, so Minecraft.m_91087_() is called then.
     */
    public static final EtherAltarItemRenderer INSTANCE = new EtherAltarItemRenderer();

    public EtherAltarItemRenderer(){
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /**
     * Static, so all ether altar stacks share this controller and animate together.
     */
    public static AnimatedInventoryItem item = new AnimatedInventoryItem();

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        {
            ResourceLocation texture = new ResourceLocation("etheria", "textures/block/ether_altar.png");
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/ether_altar"));

            poseStack.m_85836_();
            // Moves the origin half a block on X and Z to center the model; the m_85849_ after the
            // draw closes the pair.
            poseStack.m_85837_(0.5D, 0.0D, 0.5D);
            AnimationController controller = item.getController();
            float deltaTime = Minecraft.m_91087_().getPartialTick();
            // The changes are taken before startAnimation below, so the drawn pose comes from the
            // state earlier calls left.
            GeometryChanges changes = controller.apply(deltaTime);
            AnimationSet animationSet = AnimationStorage.getAnimations("etheria", "ether_altar");

            if(animationSet != null) {
                if(animationSet.get("idle") != null) {
                    controller.startAnimation("idle", animationSet.get("idle"), LoopMode.LOOP);
                }
            }

            // The animation changes must reach the geometry before renderModel, or the draw would
            // miss this frame's pose.
            model.applyAnimChanges(changes);
            model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(texture)), packedLight, packedOverlay);

            poseStack.m_85849_();
        }
    }

    public static EtherAltarItemRenderer getINSTANCE() {
        return INSTANCE;
    }
}
