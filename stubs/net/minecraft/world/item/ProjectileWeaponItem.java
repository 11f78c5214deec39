// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.ProjectileWeaponItem (bows and crossbows).
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }
}
