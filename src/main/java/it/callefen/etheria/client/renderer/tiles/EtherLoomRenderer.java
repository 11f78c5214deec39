/*
 * Draws the loom's item floating above the block, bobbing on wall-clock time and spinning on the
 * Blaze3D time value. Nothing is drawn when the tile's stack is null or empty.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.tiles.EtherLoomTile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EtherLoomRenderer implements BlockEntityRenderer<EtherLoomTile> {

    public EtherLoomRenderer(BlockEntityRendererProvider.Context context) {

    }

    @Override
    public void m_6922_(EtherLoomTile tileEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        ItemStack stack = tileEntity.getStack();
        if (stack == null || stack.m_41619_()) return;

        poseStack.m_85836_();

        // The angle cycles from 0 to 359.9 every 3600 ms, so 900 ms into a cycle gives 90.
        // Converted to radians, it drives a bob scaled by 0.03 around the base height 0.8.
        long time = System.currentTimeMillis();
        float angle = (time % 3600) / 10.0f;
        float yOffset = Mth.m_14031_((float) Math.toRadians(angle)) * 0.03f;

        poseStack.m_85837_(0.5, 0.8 + yOffset, 0.5);
        // The spin angle comes straight from the Blaze3D time value.
        poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Blaze3D.m_83640_()));

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, true, poseStack, buffer, combinedLight, combinedOverlay, itemRenderer.m_174264_(stack, tileEntity.m_58904_(), null, 0));

        poseStack.m_85849_();
    }
}
