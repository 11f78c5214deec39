// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.FlintAndSteelItem (flint and steel; only its type matters here).
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }
}
