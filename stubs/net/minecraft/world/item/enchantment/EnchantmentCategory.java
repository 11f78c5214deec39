// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.EnchantmentCategory (which items an enchantment fits; decided by item class or id).
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fits armor, digger and fishing-rod items by registry id suffix, where Minecraft tests item
 * classes; an unregistered item gets an empty path and fits none of these.
 */
public enum EnchantmentCategory {
    ARMOR, ARMOR_FEET, ARMOR_LEGS, ARMOR_CHEST, ARMOR_HEAD, WEAPON, DIGGER, FISHING_ROD, TRIDENT, BREAKABLE, BOW, WEARABLE, CROSSBOW, VANISHABLE;

    /** canEnchant */
    public boolean m_7454_(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        String path = key == null ? "" : key.m_135815_();
        return switch (this) {
            case ARMOR, WEARABLE -> path.endsWith("_helmet") || path.endsWith("_chestplate") || path.endsWith("_leggings") || path.endsWith("_boots");
            case ARMOR_FEET -> path.endsWith("_boots");
            case ARMOR_LEGS -> path.endsWith("_leggings");
            case ARMOR_CHEST -> path.endsWith("_chestplate");
            case ARMOR_HEAD -> path.endsWith("_helmet");
            case WEAPON -> item instanceof SwordItem;
            case DIGGER -> item instanceof AxeItem || path.endsWith("_pickaxe") || path.endsWith("_shovel") || path.endsWith("_hoe") || path.endsWith("_axe");
            case FISHING_ROD -> path.equals("fishing_rod");
            case TRIDENT -> item instanceof TridentItem;
            case BREAKABLE, VANISHABLE -> item.m_41465_();
            case BOW -> item instanceof BowItem;
            case CROSSBOW -> item instanceof CrossbowItem;
        };
    }
}
