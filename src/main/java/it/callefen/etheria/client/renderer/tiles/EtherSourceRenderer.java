/*
 * Draws the ether source block and, when it holds an item, that item floating above it. Each frame
 * it picks a looping clip from the tile's ether amount and applies the tile's animation controller
 * to the geometry. It then draws the geometry with the block texture. The controller lives on the
 * tile, so its state carries across frames, and this renderer only chooses which clip plays on the
 * "idle" layer. The item's height is blended from the tile's previous and current transition
 * values with partialTicks, so it rises smoothly between ticks.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.tiles.EtherSourceTile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class EtherSourceRenderer extends CustomTileRenderer<EtherSourceTile> {

    public EtherSourceRenderer(BlockEntityRendererProvider.Context context) {
        super("etheria:ether_source");
    }

    @Override
    public void m_6922_(EtherSourceTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {


        AnimationSet animationSet = AnimationStorage.getAnimationSet(new ResourceLocation("etheria", "animations/ether_source"));
        AnimationController controller = tile.getController();

        // Without an animation set the controller keeps whatever clip it already has. Both
        // branches use the "idle" layer name, so switching between running and stopped replaces
        // the clip on that one layer instead of adding a second.
        if(animationSet != null) {
            if (tile.getEther() > 0)
                controller.startAnimation("idle", animationSet.get("animation.model.idle"), LoopMode.LOOP, 0.7f);
            else
                controller.startAnimation("idle", animationSet.get("animation.model.stopped"), LoopMode.LOOP, 0.7f);
        }

        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0, 0.5);

        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/ether_source"));

        GeometryChanges changes = controller.apply(partialTicks);
        model.applyAnimChanges(changes);

        model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110452_(new ResourceLocation("etheria", "textures/block/ether_source.png"))), combinedLight, combinedOverlay);

        poseStack.m_85849_();
        ItemStack stack = tile.getStoredItem();
        if (!stack.m_41619_()) {
            poseStack.m_85836_();
            // The time is world game time plus the frame fraction, or just partialTicks when the
            // tile has no level. It drives both the bob and the spin below.
            float time = (tile.m_58904_() != null ? tile.m_58904_().m_46467_() : 0) + partialTicks;
            float progress = Mth.m_14179_(partialTicks, tile.getPrevTransition(), tile.getTransition());


            float lowerY = 1f;
            float upperY = 1.75f;
            // currentY goes from 1 to 1.75 blocks above the tile base as progress goes from 0 to
            // 1. For example, progress 0.5 gives 1.375.
            float currentY = Mth.m_14179_(progress, lowerY, upperY);

            // The bob is scaled by progress, so an item at the lower height (progress 0) does not
            // bob at all, and a fully raised item swings up to 0.06 blocks.
            float hover = (float) Math.sin(time * 0.07f) * 0.06f * progress;
            float rotation = (time * 2.2f);

            poseStack.m_252880_(0.5f, currentY + hover, 0.5f);

            poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));

            poseStack.m_85841_(0.5f, 0.5f, 0.5f);

            Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, combinedLight, combinedOverlay, poseStack, buffer, tile.m_58904_(), 0);

            poseStack.m_85849_();
        }
    }

    @Override
    public boolean m_142756_(EtherSourceTile p_112306_, Vec3 p_112307_) {
        return true;
    }
}
