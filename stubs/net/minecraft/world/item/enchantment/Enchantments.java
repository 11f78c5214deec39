// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.Enchantments (a set of vanilla enchantments registered under minecraft ids; Items loads this class).
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    private static final EquipmentSlot[] MAIN = {EquipmentSlot.MAINHAND};

    /** BLOCK_FORTUNE */
    public static final Enchantment f_44987_ = register("fortune", Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, MAIN, 3, false);

    private static Enchantment register(String id, Enchantment.Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots, int maxLevel, boolean treasure) {
        Enchantment e = new Enchantment(rarity, category, slots, maxLevel, treasure);
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", id), e);
        return e;
    }

    /** Loads the class (registers the enchantments). */
    public static void bootstrap() {
    }
}
