/*
 * Renders the ether collector block entity by making sure its idle animation runs on loop, then
 * handing all drawing to the shared tile renderer.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.etheria.tiles.EtherCollectorTile;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class EtherCollectorRenderer extends CustomTileRenderer<EtherCollectorTile> {
    public EtherCollectorRenderer(BlockEntityRendererProvider.Context context) {
        super("etheria:ether_collector");
    }

    @Override
    public void m_6922_(EtherCollectorTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        Map<String, Animation> animations = getAnimations(tile);
        AnimationController controller = tile.getController();


        // The animation stored under the key animation.model.idle is requested on the controller's
        // idle layer on every frame. This happens before the parent render, so the parent samples
        // a controller that already has the looping idle animation set.
        controller.startAnimation("idle", animations.get("animation.model.idle"), LoopMode.LOOP);


        super.m_6922_(tile, partialTicks, poseStack, buffer, combinedLight, combinedOverlay);
    }
}
