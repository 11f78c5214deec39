// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.EnchantedBookItem (enchantments kept under StoredEnchantments).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * No tooltip lines are added here, whereas the game's book lists its stored enchantments in
 * appendHoverText.
 */
public class EnchantedBookItem extends Item {
    /** TAG_STORED_ENCHANTMENTS */
    public static final String f_150830_ = "StoredEnchantments";

    public EnchantedBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    /** getEnchantments: the stored list */
    public static ListTag m_41163_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128437_(f_150830_, 10) : new ListTag();
    }

    /** addEnchantment: stores (or raises) an enchantment on a book */
    public static void m_41153_(ItemStack stack, EnchantmentInstance instance) {
        ListTag list = m_41163_(stack);
        ResourceLocation id = EnchantmentHelper.m_182432_(instance.f_44947_);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation other = EnchantmentHelper.m_182446_(entry);
            if (other != null && other.equals(id)) {
                if (EnchantmentHelper.m_182438_(entry) < instance.f_44948_) EnchantmentHelper.m_182440_(entry, instance.f_44948_);
                stack.m_41784_().m_128365_(f_150830_, list);
                return;
            }
        }
        list.add(EnchantmentHelper.m_182443_(id, instance.f_44948_));
        stack.m_41784_().m_128365_(f_150830_, list);
    }
}
