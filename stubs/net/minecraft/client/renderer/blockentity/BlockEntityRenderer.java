// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.blockentity.BlockEntityRenderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    /** render(blockEntity, partialTick, poseStack, buffer, light, overlay). */
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay);

    /** shouldRender(blockEntity, cameraPos): within 64 blocks of the block's centre. */
    default boolean m_142756_(T blockEntity, Vec3 cameraPos) {
        Vec3 centre = Vec3.m_82512_(blockEntity.m_58899_());
        double dx = centre.f_82479_ - cameraPos.f_82479_;
        double dy = centre.f_82480_ - cameraPos.f_82480_;
        double dz = centre.f_82481_ - cameraPos.f_82481_;
        // The range is fixed here; the game reads it from getViewDistance(), an overridable method
        // that returns 64 by default.
        double range = 64.0D;
        return dx * dx + dy * dy + dz * dz < range * range;
    }
}
