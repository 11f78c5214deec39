// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (makes a renderer from a context).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create(context). */
    BlockEntityRenderer<T> m_173570_(Context context);

    /**
     * Only the entity dispatcher is exposed; the game's context also gives models, fonts and other
     * dispatchers.
     */
    class Context {
        private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
        private final EntityRenderDispatcher entityRenderer;

        public Context(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityRenderDispatcher entityRenderer) {
            this.blockEntityRenderDispatcher = blockEntityRenderDispatcher;
            this.entityRenderer = entityRenderer;
        }

        /** getEntityRenderer(). */
        public EntityRenderDispatcher m_234446_() {
            return entityRenderer;
        }
    }
}
