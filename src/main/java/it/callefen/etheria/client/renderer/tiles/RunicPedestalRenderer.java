/*
 * Draws the item held by a runic pedestal, bobbing and spinning above it. Nothing is drawn when
 * the stack is null or empty. The renderer has no model of its own and reads no tile timing. The
 * bob follows the system clock in milliseconds and the spin follows Blaze3D's clock, so neither
 * depends on partialTicks or game ticks.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.tiles.RunicPedestalTile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class RunicPedestalRenderer implements BlockEntityRenderer<RunicPedestalTile> {

    public RunicPedestalRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(RunicPedestalTile tileEntity, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        ItemStack stack = tileEntity.getStack();
        if (stack == null || stack.m_41619_()) {
            return;
        }

        poseStack.m_85836_();
        long time = System.currentTimeMillis();
        // The value cycles from 0 to 359.9 every 3.6 seconds: the milliseconds modulo 3600,
        // divided by 10. For example, 1800 ms gives 180.
        float rotation = (time % 3600) / 10.0F;
        // That cycle is turned into radians and its sine is scaled by 0.05, so the item moves up
        // to 0.05 blocks above and below 0.85. At 180 the offset is 0.
        float yOffset = Mth.m_14031_((float) Math.toRadians(rotation)) * 0.05F;

        poseStack.m_85837_(0.5, 0.85 + yOffset, 0.5);

        // The spin angle comes from Blaze3D's clock, not from rotation above, so the spin and the
        // bob are driven separately.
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
                itemRenderer.m_174264_(stack, tileEntity.m_58904_(), null, 0)
        );

        poseStack.m_85849_();
    }
}
