package it.callefen.etheria.items.base;

import it.callefen.etheria.registry.ItemRendererRegistry;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

/**
 * Block item given to every block of BlockRegistry. Its client extension hands out the item
 * renderer that ItemRendererRegistry holds for the block, if any. The lookup happens each time the
 * renderer is asked for, because the renderers are registered in client setup, after the items
 * have been built.
 */
public class EtheriaBlockItem extends BlockItem {

    public EtheriaBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    @Override
    public void initializeClient(@NotNull Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Registered under the block (BlockRegistry entries), so the block is the key.
                Supplier<BlockEntityWithoutLevelRenderer> renderer = ItemRendererRegistry.get(m_40614_());
                if (renderer == null) return IClientItemExtensions.super.getCustomRenderer();
                return renderer.get();
            }
        });
    }
}
