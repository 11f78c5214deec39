// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.entity.ItemRenderer (draws nothing; no item models are baked, so getModel gives the missing model).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** render(stack, context, leftHand, poseStack, buffer, light, overlay, model). */
    public void m_115143_(ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight, int packedOverlay, BakedModel model) {
    }

    /** getModel(stack, level, entity, seed): no item models are baked here, so the model manager's missing model. */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) {
        return Minecraft.m_91087_().m_91304_().m_119409_();
    }

    /** renderStatic(stack, context, light, overlay, poseStack, buffer, level, seed). */
    public void m_269128_(ItemStack stack, ItemDisplayContext displayContext, int packedLight, int packedOverlay,
            PoseStack poseStack, MultiBufferSource buffer, Level level, int seed) {
    }
}
