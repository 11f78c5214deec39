package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.tiles.SealPedestalTile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the seal held by a seal pedestal (cryo and pyro alike) floating and turning above the
 * pedestal top, the same way RunicPedestalRenderer shows its stack. The pedestal block itself is a
 * normal block model.
 */
public class CryoSealRenderer implements BlockEntityRenderer<SealPedestalTile> {

    /** The pedestal is 12/16 high; the item floats a little above it. */
    private static final double ITEM_HEIGHT = 1.05;

    public CryoSealRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(SealPedestalTile tile, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        ItemStack stack = tile.getItemStack();
        if (stack == null || stack.m_41619_()) return;

        poseStack.m_85836_();
        // Wall-clock bob with a 3.6 second period and an amplitude of 0.05.
        float rotation = (System.currentTimeMillis() % 3600) / 10.0F;
        float yOffset = Mth.m_14031_((float) Math.toRadians(rotation)) * 0.05F;
        poseStack.m_85837_(0.5, ITEM_HEIGHT + yOffset, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Blaze3D.m_83640_()));

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        itemRenderer.m_115143_(
                stack,
                ItemDisplayContext.GROUND,
                true,
                poseStack,
                buffer,
                combinedLight,
                combinedOverlay,
                itemRenderer.m_174264_(stack, tile.m_58904_(), null, 0)
        );

        poseStack.m_85849_();
    }
}
