/*
 * Draws the ether sender geometry and texture for an item stack, lifted, lowered and enlarged
 * compared with the other item renderers. The shared controller is advanced by the partial tick
 * and its changes are applied to the model, but this class never starts an animation on it, so any
 * motion depends on the controller's own state.
 */
package it.callefen.etheria.client.renderer.items;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.components.GeometryChanges;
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

public class EtherTranslatorItemRenderer extends BlockEntityWithoutLevelRenderer {

    public static final EtherTranslatorItemRenderer INSTANCE = new EtherTranslatorItemRenderer();
    /**
     * Static and shared by all stacks; nothing in this class calls startAnimation on its
     * controller.
     */
    public static AnimatedInventoryItem item = new AnimatedInventoryItem();

    public EtherTranslatorItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        ResourceLocation texture = new ResourceLocation("etheria", "textures/block/ether_sender.png");
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/ether_sender"));

        poseStack.m_85836_();
        // Unlike the other item renderers, the second offset is -0.1 rather than 0.0, and a
        // uniform factor of 1.7 follows.
        poseStack.m_85837_(0.5, -0.1, 0.5);
        poseStack.m_85841_(1.7f, 1.7f, 1.7f);

        AnimationController controller = item.getController();
        float partialTick = Minecraft.m_91087_().getPartialTick();

        // The controller is applied with no animation requested here, so the returned changes come
        // only from whatever the controller holds.
        GeometryChanges changes = controller.apply(partialTick);

        model.applyAnimChanges(changes);
        model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(texture)), packedLight, packedOverlay);

        poseStack.m_85849_();
    }

    public static EtherTranslatorItemRenderer getINSTANCE() {
        return INSTANCE;
    }
}
