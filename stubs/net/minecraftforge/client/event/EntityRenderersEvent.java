// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.EntityRenderersEvent (mod-bus events registering entity and block-entity renderers; what is registered is kept).
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    protected EntityRenderersEvent() { }

    /**
     * Registers renderer providers per entity type and block-entity type. The providers are kept in
     * client-wide maps ({@link #getEntityRenderers()}, {@link #getBlockEntityRenderers()}), as the
     * game keeps them for the whole session.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
        private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();

        public RegisterRenderers() { }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) {
            ENTITY_RENDERERS.put(entityType, provider);
        }

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> blockEntityType, BlockEntityRendererProvider<T> provider) {
            BLOCK_ENTITY_RENDERERS.put(blockEntityType, provider);
        }

        /** Every entity renderer provider registered so far, by entity type. */
        public static Map<EntityType<?>, EntityRendererProvider<?>> getEntityRenderers() {
            return Collections.unmodifiableMap(ENTITY_RENDERERS);
        }

        /** Every block-entity renderer provider registered so far, by block-entity type. */
        public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() {
            return Collections.unmodifiableMap(BLOCK_ENTITY_RENDERERS);
        }
    }
}
