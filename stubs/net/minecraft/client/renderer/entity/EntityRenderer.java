// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.entity.EntityRenderer (shadow settings in fields; render draws nothing).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** The texture returned when a renderer does not name one. */
    protected static final ResourceLocation MISSING_TEXTURE = new ResourceLocation("minecraft", "missingno");

    /** entityRenderDispatcher. */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius. */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** shouldRender(entity, frustum, camX, camY, camZ). */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum == null || frustum.m_113029_(entity.m_20191_());
    }

    /** render(entity, yaw, partialTick, poseStack, buffer, packedLight): draws nothing here. */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
    }

    /** getTextureLocation(entity). */
    public ResourceLocation m_5478_(T entity) {
        return MISSING_TEXTURE;
    }

}
