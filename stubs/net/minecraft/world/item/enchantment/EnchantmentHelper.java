// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.enchantment.EnchantmentHelper (enchantment entries {id, lvl} in item tags).
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Writes "lvl" as an int, where Minecraft writes a short, and an invalid id throws on reading,
 * where Minecraft's tryParse gives null.
 */
public class EnchantmentHelper {
    /** storeEnchantment: {id, lvl} */
    public static CompoundTag m_182443_(ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", String.valueOf(id));
        tag.m_128405_("lvl", level);
        return tag;
    }

    /** setEnchantmentLevel */
    public static void m_182440_(CompoundTag tag, int level) {
        tag.m_128405_("lvl", level);
    }

    /** getEnchantmentLevel(tag) */
    public static int m_182438_(CompoundTag tag) {
        return Math.max(0, Math.min(255, tag.m_128451_("lvl")));
    }

    /** getEnchantmentId(tag) */
    public static ResourceLocation m_182446_(CompoundTag tag) {
        String id = tag.m_128461_("id");
        return id.isEmpty() ? null : new ResourceLocation(id);
    }

    /** getEnchantmentId(enchantment) */
    public static ResourceLocation m_182432_(Enchantment enchantment) {
        return ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
    }

    /** getItemEnchantmentLevel: the level in the stack's Enchantments list (0 when absent) */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = m_182432_(enchantment);
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation other = m_182446_(entry);
            if (other != null && other.equals(id)) return m_182438_(entry);
        }
        return 0;
    }
}
