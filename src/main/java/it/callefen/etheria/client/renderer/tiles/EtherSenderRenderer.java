/*
 * Renders the sender's model with the same motion as the receiver: a bob and a one-degree-per-tick
 * spin about the block centre, both taken from game time. Within a pushed pose it places and
 * rotates the model, applies the tile's animation changes to the model geometry, and draws it with
 * the tile's texture and light.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.epicora.animations.components.GeometryChanges;
import it.callefen.etheria.epicora.animations.controller.AnimationController;
import it.callefen.etheria.epicora.base.CustomTileRenderer;
import it.callefen.etheria.epicora.geometry.GeometryStorage;
import it.callefen.etheria.epicora.geometry.data.GeometryData;
import it.callefen.etheria.tiles.SenderTile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

public class EtherSenderRenderer extends CustomTileRenderer<SenderTile> {
    public EtherSenderRenderer(BlockEntityRendererProvider.Context context) {
        super("ether_sender");
    }

    @Override
    public void m_6922_(SenderTile blockEntity, float partialTick, PoseStack matrix, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // The level's game time in ticks, or 0 when the tile has no level yet.
        long pTime = blockEntity.m_58904_() != null ? blockEntity.m_58904_().m_46467_() : 0;

        double speed = 0.05; // more greater -> faster
        double mag = 0.02; // more greater -> larger

        // X sways by up to ±0.02 blocks, Z by up to ±0.01 at double frequency, and Y by ±0.01
        // around a 0.1 lift. At t = 0 this gives x = 0, z = 0 and y = 0.11.
        double xOffset = Math.sin(pTime * speed) * mag;
        double zOffset = Math.sin(pTime * speed * 2) * mag / 2;
        double yOffset = Math.cos(pTime * speed) * mag / 2 + 0.1D;

        matrix.m_85836_();
        // Centring comes before the offset and the rotation so that the spin turns about the
        // block's vertical axis through its middle.
        matrix.m_85837_(0.5, 0, 0.5);
        matrix.m_85837_(xOffset, yOffset, zOffset);

        // For example, t = 450 gives 450 % 360 = 90 degrees.
        float rotationAngle = (float)(pTime * speed * 20 % 360);

        matrix.m_252781_(Axis.f_252436_.m_252977_(rotationAngle));

        GeometryData geometry = GeometryStorage.getGeometry(getModelLocation(blockEntity));
        AnimationController controller = blockEntity.getController();

        GeometryChanges changes = controller.apply(partialTick);

        // The animation changes are applied before drawing, so renderModel outputs the animated
        // pose.
        geometry.applyAnimChanges(changes);

        geometry.renderModel(matrix, buffer.m_6299_(RenderType.m_110452_(getTextureLocation(blockEntity))), combinedLight);

        // Restores the pose pushed at the start, so the transforms stay local to this tile.
        matrix.m_85849_();
    }
}
