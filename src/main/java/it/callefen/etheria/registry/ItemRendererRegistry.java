/*
 * Keeps a static identity map from item to renderer supplier. register stores an entry and get
 * returns it, or null for an item with none.
 */
package it.callefen.etheria.registry;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.level.ItemLike;

public class ItemRendererRegistry {

    private static final Map<ItemLike, Supplier<BlockEntityWithoutLevelRenderer>> RENDERERS =
            new IdentityHashMap<>();

    public static void register(Supplier<? extends ItemLike> item,
                                Supplier<BlockEntityWithoutLevelRenderer> renderer) {
        // item.get() runs immediately, so the item must already exist. A second entry for the same
        // item replaces the first.
        RENDERERS.put(item.get(), renderer);
    }

    public static Supplier<BlockEntityWithoutLevelRenderer> get(ItemLike item) {
        return RENDERERS.get(item);
    }
}
