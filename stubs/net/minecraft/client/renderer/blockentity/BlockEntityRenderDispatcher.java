// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (renderers kept per block entity type).
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private final EntityRenderDispatcher entityRenderer;

    public BlockEntityRenderDispatcher() {
        this(new EntityRenderDispatcher());
    }

    public BlockEntityRenderDispatcher(EntityRenderDispatcher entityRenderer) {
        this.entityRenderer = entityRenderer;
    }

    /** The context handed to block entity renderer providers. */
    public BlockEntityRendererProvider.Context context() {
        return new BlockEntityRendererProvider.Context(this, entityRenderer);
    }

    /** Creates the type's renderer from the provider and keeps it (what the renderer registration leads to). */
    public <T extends BlockEntity> BlockEntityRenderer<T> register(BlockEntityType<? extends T> type,
            BlockEntityRendererProvider<T> provider) {
        BlockEntityRenderer<T> renderer = provider.m_173570_(context());
        renderers.put(type, renderer);
        return renderer;
    }

    public Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers() {
        return renderers;
    }

    /** getRenderer(blockEntity): the renderer registered for its type, or null. */
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E blockEntity) {
        if (blockEntity == null) return null;
        return (BlockEntityRenderer<E>) renderers.get(blockEntity.m_58903_());
    }

}
