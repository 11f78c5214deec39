/*
 * Draws the ether distributor's block model for an item stack, animated through one controller
 * shared by every stack this class draws. Each call loads the texture and geometry, advances the
 * controller by the current partial tick to get geometry changes, asks the controller to loop the
 * "item_idle" animation, then applies the changes to the model and renders it between the first
 * and last pose stack calls.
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

public class EtherDistributorItemRenderer extends BlockEntityWithoutLevelRenderer {

    public static final EtherDistributorItemRenderer INSTANCE = new EtherDistributorItemRenderer();
    /**
     * Static, so INSTANCE and every stack it draws share one AnimatedInventoryItem and therefore
     * one animation state.
     */
    public static AnimatedInventoryItem item = new AnimatedInventoryItem();


    public EtherDistributorItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Texture and geometry are looked up again on every call; nothing is cached in the
        // renderer.
        ResourceLocation texture = new ResourceLocation("etheria", "textures/block/ether_distributor.png");
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/ether_distributor"));

        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.0, 0.5);

        AnimationController controller = item.getController();
        float partialTick = Minecraft.m_91087_().getPartialTick();

        // Changes are taken before the idle animation is requested in this call, so a frame
        // reflects only what earlier calls started; the first call uses whatever the new
        // controller yields.
        GeometryChanges changes = controller.apply(partialTick);
        AnimationSet animations = AnimationStorage.getAnimations("etheria", "ether_distributor");
        // Runs every frame while the set is present; both the set and its "item_idle" entry must be
        // non-null.
        if(animations != null && animations.get("item_idle") != null) {
            // The set entry is "item_idle", while the controller is told to run it under the name
            // "idle".
            controller.startAnimation("idle", animations.get("item_idle"), LoopMode.LOOP);
        }

        // The changes are applied to the instance returned by GeometryStorage, not to a local
        // model.
        model.applyAnimChanges(changes);
        model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(texture)), packedLight, packedOverlay);

        poseStack.m_85849_();
    }

    public static EtherDistributorItemRenderer getINSTANCE() {
        return INSTANCE;
    }
}
