// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.CrossbowItem (crossbows; only its type matters here).
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
