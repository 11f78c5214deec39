// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.Enchantments (a set of vanilla enchantments registered under minecraft ids; Items loads this class).
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantments {
    private static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    private static final EquipmentSlot[] MAIN = {EquipmentSlot.MAINHAND};

    /** ALL_DAMAGE_PROTECTION */
    public static final Enchantment f_44965_ = register("protection", Enchantment.Rarity.COMMON, EnchantmentCategory.ARMOR, ARMOR_SLOTS, 4, false);
    public static final Enchantment FIRE_PROTECTION = register("fire_protection", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR, ARMOR_SLOTS, 4, false);
    public static final Enchantment FALL_PROTECTION = register("feather_falling", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.ARMOR_FEET, ARMOR_SLOTS, 4, false);
    public static final Enchantment THORNS = register("thorns", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.ARMOR_CHEST, ARMOR_SLOTS, 3, false);
    /** SHARPNESS */
    public static final Enchantment f_44977_ = register("sharpness", Enchantment.Rarity.COMMON, EnchantmentCategory.WEAPON, MAIN, 5, false);
    public static final Enchantment KNOCKBACK = register("knockback", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.WEAPON, MAIN, 2, false);
    public static final Enchantment FIRE_ASPECT = register("fire_aspect", Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, MAIN, 2, false);
    /** MOB_LOOTING */
    public static final Enchantment f_44982_ = register("looting", Enchantment.Rarity.RARE, EnchantmentCategory.WEAPON, MAIN, 3, false);
    /** BLOCK_EFFICIENCY */
    public static final Enchantment f_44984_ = register("efficiency", Enchantment.Rarity.COMMON, EnchantmentCategory.DIGGER, MAIN, 5, false);
    /** SILK_TOUCH */
    public static final Enchantment f_44985_ = register("silk_touch", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.DIGGER, MAIN, 1, false);
    /** UNBREAKING */
    public static final Enchantment f_44986_ = register("unbreaking", Enchantment.Rarity.UNCOMMON, EnchantmentCategory.BREAKABLE, MAIN, 3, false);
    /** BLOCK_FORTUNE */
    public static final Enchantment f_44987_ = register("fortune", Enchantment.Rarity.RARE, EnchantmentCategory.DIGGER, MAIN, 3, false);
    public static final Enchantment POWER_ARROWS = register("power", Enchantment.Rarity.COMMON, EnchantmentCategory.BOW, MAIN, 5, false);
    public static final Enchantment INFINITY_ARROWS = register("infinity", Enchantment.Rarity.VERY_RARE, EnchantmentCategory.BOW, MAIN, 1, false);
    /** MENDING */
    public static final Enchantment f_44962_ = register("mending", Enchantment.Rarity.RARE, EnchantmentCategory.BREAKABLE, MAIN, 1, true);

    private static Enchantment register(String id, Enchantment.Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots, int maxLevel, boolean treasure) {
        Enchantment e = new Enchantment(rarity, category, slots, maxLevel, treasure);
        ForgeRegistries.ENCHANTMENTS.register(new ResourceLocation("minecraft", id), e);
        return e;
    }

    /** Loads the class (registers the enchantments). */
    public static void bootstrap() {
    }
}
