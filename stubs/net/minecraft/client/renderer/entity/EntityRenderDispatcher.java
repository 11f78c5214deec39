// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.entity.EntityRenderDispatcher (renderers kept per entity type; render hands the entity to its renderer).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final BlockRenderDispatcher blockRenderDispatcher;
    private Quaternionf cameraOrientation;
    private boolean shouldRenderShadow = true;

    public EntityRenderDispatcher() {
        this(new BlockRenderDispatcher());
    }

    public EntityRenderDispatcher(BlockRenderDispatcher blockRenderDispatcher) {
        this.blockRenderDispatcher = blockRenderDispatcher;
    }

    /** The context handed to entity renderer providers. */
    public EntityRendererProvider.Context context() {
        return new EntityRendererProvider.Context(this, blockRenderDispatcher);
    }

    /** Creates the type's renderer from the provider and keeps it (what the renderer registration leads to). */
    public <T extends Entity> EntityRenderer<T> register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        EntityRenderer<T> renderer = provider.m_174009_(context());
        renderers.put(type, renderer);
        return renderer;
    }

    public Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return renderers;
    }

    /** getRenderer(entity): the renderer registered for its type, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** render(entity, x, y, z, yaw, partialTick, poseStack, buffer, packedLight): translates and calls the renderer. */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /** overrideCameraOrientation(rotation). */
    public void m_252923_(Quaternionf rotation) {
        this.cameraOrientation = rotation;
    }

    /** setRenderShadow(flag). */
    public void m_114468_(boolean flag) {
        this.shouldRenderShadow = flag;
    }
}
