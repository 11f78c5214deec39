/*
 * Draws the enigma geyser entirely through CustomTileRenderer, registered under the
 * "etheria:enigma_geyser" name.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.base.CustomTileRenderer;
import it.callefen.etheria.tiles.EnigmaGeyser;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.jetbrains.annotations.NotNull;

public class EnigmaGeyserRenderer extends CustomTileRenderer<EnigmaGeyser> {

    /**
     * The context is not used. Only the name string is passed to the superclass.
     */
    public EnigmaGeyserRenderer(BlockEntityRendererProvider.Context ignored) {
        super("etheria:enigma_geyser");
    }

    @Override
    public void m_6922_(@NotNull EnigmaGeyser tile, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        super.m_6922_(tile, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
