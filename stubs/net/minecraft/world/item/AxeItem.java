// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.AxeItem (axes; only its type matters here).
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Item.Properties properties) {
        super(properties);
    }
}
