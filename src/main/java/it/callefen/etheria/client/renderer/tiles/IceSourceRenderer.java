/*
 * Chooses the ice source's looping clip from its thawing value, then hands drawing to the base
 * renderer. Clips are looked up by name in the map the base class returns for the tile. Both clips
 * go on the "idle" layer, so one replaces the other.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.etheria.tiles.IceSourceTile;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.jetbrains.annotations.NotNull;

public class IceSourceRenderer extends CustomTileRenderer<IceSourceTile> {

    public IceSourceRenderer(BlockEntityRendererProvider.Context ignored) {
        super("etheria:ice_source");
    }

    @Override
    public void m_6922_(@NotNull IceSourceTile tile, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {

        Map<String, Animation> animations = getAnimations(tile);
        AnimationController controller = tile.getController();

        // A negative thawing value matches neither branch and leaves the current clip running.
        if (tile.getThawing() > 0) {
            controller.startAnimation("idle", animations.get("animation.model.thawing"), LoopMode.LOOP);
        } else if(tile.getThawing() == 0) {
            controller.startAnimation("idle", animations.get("animation.model.idle"), LoopMode.LOOP);
        }


        // This runs after the clip is chosen, so the base renderer gets the tile with its
        // controller already set for this frame.
        super.m_6922_(tile, partialTicks, poseStack, buffer, combinedLight, combinedOverlay);
    }
}
