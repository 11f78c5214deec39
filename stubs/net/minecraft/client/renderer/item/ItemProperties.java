// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.item.ItemProperties (item property functions kept per item and name).
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {
    }

    /** register(item, name, function). */
    public static synchronized ItemPropertyFunction register(Item item, ResourceLocation name,
            ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }
}
