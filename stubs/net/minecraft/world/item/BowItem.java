// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.BowItem (bows; only its type matters here).
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
