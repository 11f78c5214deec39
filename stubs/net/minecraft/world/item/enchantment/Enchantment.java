// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.Enchantment (levels, rarity, category and treasure flag).
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class Enchantment {
    private final Rarity rarity;
    /** category */
    public final EnchantmentCategory f_44672_;
    private final EquipmentSlot[] slots;
    private final int maxLevel;
    private final boolean treasure;
    private String descriptionId;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this(rarity, category, slots, 1, false);
    }

    public Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots, int maxLevel, boolean treasure) {
        this.rarity = rarity;
        this.f_44672_ = category;
        this.slots = slots;
        this.maxLevel = maxLevel;
        this.treasure = treasure;
    }

    /** getRarity */
    public Rarity m_44699_() {
        return rarity;
    }

    /** getMinLevel */
    public int m_44702_() {
        return 1;
    }

    /** getMaxLevel */
    public int m_6586_() {
        return maxLevel;
    }

    /** isTreasureOnly */
    public boolean m_6591_() {
        return treasure;
    }

    /** isCurse */
    public boolean m_6589_() {
        return false;
    }

    /** isTradeable */
    public boolean m_6594_() {
        return true;
    }

    /** isDiscoverable */
    public boolean m_6592_() {
        return true;
    }

    /** canEnchant */
    public boolean m_6081_(ItemStack stack) {
        return f_44672_.m_7454_(stack.m_41720_());
    }

    /** canApplyAtEnchantingTable (Forge) */
    public boolean canApplyAtEnchantingTable(ItemStack stack) {
        return stack.m_150930_(Items.f_42690_) || m_6081_(stack);
    }

    /** isAllowedOnBooks (Forge) */
    public boolean isAllowedOnBooks() {
        return true;
    }

    /** isCompatibleWith */
    public final boolean m_44695_(Enchantment other) {
        return this != other;
    }

    /** getDescriptionId */
    public String m_44704_() {
        if (descriptionId == null) {
            ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey(this);
            descriptionId = key == null ? "enchantment.unregistered" : "enchantment." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }

    /** getFullname */
    public Component m_44700_(int level) {
        return Component.m_237115_(m_44704_()).m_130946_(level == 1 && maxLevel == 1 ? "" : " " + level);
    }

    /** The slots where the enchantment counts. */
    public EquipmentSlot[] slots() {
        return slots;
    }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        private final int weight;

        Rarity(int weight) {
            this.weight = weight;
        }

        /** getWeight */
        public int m_44716_() {
            return weight;
        }
    }
}
