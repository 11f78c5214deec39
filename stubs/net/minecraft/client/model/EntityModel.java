// Stand-in for Minecraft 1.20.1: net.minecraft.client.model.EntityModel (models draw nothing).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** renderToBuffer(poseStack, consumer, light, overlay, r, g, b, a). */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha);
}
