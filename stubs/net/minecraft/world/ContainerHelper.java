// Stand-in for Minecraft 1.20.1: net.minecraft.world.ContainerHelper (slot lists to and from NBT).
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * Saves non-empty stacks into an "Items" list, each tagged with its slot byte, and loads them back
 * into matching slots, skipping slots past the list's end.
 */
public class ContainerHelper {
    /** saveAllItems: "Items" list of {Slot, id, Count, tag} */
    public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) {
        return m_18976_(tag, items, true);
    }

    /** saveAllItems(saveEmpty) */
    public static CompoundTag m_18976_(CompoundTag tag, NonNullList<ItemStack> items, boolean saveEmpty) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (!s.m_41619_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128344_("Slot", (byte) i);
                s.m_41739_(entry);
                list.add(entry);
            }
        }
        if (list.size() > 0 || saveEmpty) tag.m_128365_("Items", list);
        return tag;
    }

    /** loadAllItems */
    public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
    }
}
