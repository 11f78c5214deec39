/*
 * Draws the ice source's block model for an item stack, animated by one statically held controller
 * that all stacks share. On each call the controller is advanced by the partial tick, the looping
 * "idle" animation from the "ice_source" set is requested when that set and entry exist, and the
 * resulting geometry changes are applied to the model before it is rendered with the ice source
 * texture.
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

public class IceSourceItemRenderer  extends BlockEntityWithoutLevelRenderer {

    public static final IceSourceItemRenderer INSTANCE = new IceSourceItemRenderer();
    /**
     * Class-wide holder, so every ice source item drawn shows the same animation frame.
     */
    public static AnimatedInventoryItem item = new AnimatedInventoryItem();

    public IceSourceItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ResourceLocation texture = new ResourceLocation("etheria", "textures/block/ice_source.png");
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/ice_source"));

        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.0, 0.5);

        AnimationController controller = item.getController();
        float partialTick = Minecraft.m_91087_().getPartialTick();

        // Taken before the idle request below, so this frame shows the controller's state from
        // earlier calls.
        GeometryChanges changes = controller.apply(partialTick);

        AnimationSet animations = AnimationStorage.getAnimations("etheria", "ice_source");
        // When the set or its "idle" entry is absent, no animation is requested and the model is
        // drawn with the controller's current changes.
        if(animations != null && animations.get("idle") != null) {
            controller.startAnimation("idle", animations.get("idle"), LoopMode.LOOP);
        }


        model.applyAnimChanges(changes);
        model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(texture)), packedLight, packedOverlay);

        poseStack.m_85849_();
    }

    public static IceSourceItemRenderer getINSTANCE() {
        return INSTANCE;
    }
}
