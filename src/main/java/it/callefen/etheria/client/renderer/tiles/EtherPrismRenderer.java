/*
 * Draws every stack of the prism tile orbiting the block centre at height 0.6, evenly spaced and
 * advancing with the Blaze3D time value. Nothing is drawn for a null or empty list.
 */
package it.callefen.etheria.client.renderer.tiles;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.etheria.tiles.EtherPrismTile;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EtherPrismRenderer implements BlockEntityRenderer<EtherPrismTile> {

    public EtherPrismRenderer(BlockEntityRendererProvider.Context context) {

    }

    @Override
    public void m_6922_(EtherPrismTile tileEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        List<ItemStack> stacks = tileEntity.getItemStacks();
        if (stacks == null || stacks.isEmpty()) return;

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();

        // One time value is read for all stacks, which keeps their spacing fixed as they move.
        float time = (float) Blaze3D.m_83640_();

        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);

            // Spacing is 2π / n: with four stacks the phases are 0, π/2, π and 3π/2, and each
            // stack sits 0.5 from the centre.
            float angle = (float) (2 * Math.PI * i / stacks.size());
            float radius = 0.5f;

            poseStack.m_85836_();

            float offsetX = radius * Mth.m_14089_(time + angle);
            float offsetZ = radius * Mth.m_14031_(time + angle);
            poseStack.m_252880_(0.5F + offsetX, 0.6F, 0.5F + offsetZ);

            // The orbit phase is converted from radians to degrees for the rotation, so each
            // item's turn stays in step with its position on the orbit.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((time + angle) * 180f / (float) Math.PI));

            itemRenderer.m_115143_(stack, ItemDisplayContext.GROUND, true, poseStack, buffer, combinedLight, combinedOverlay, itemRenderer.m_174264_(stack, tileEntity.m_58904_(), null, 0));

            poseStack.m_85849_();
        }
    }
}
