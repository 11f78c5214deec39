// Stand-in for Minecraft 1.20.1: net.minecraft.world.Container (numbered item slots).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** isEmpty */
    boolean m_7983_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** removeItem: takes up to count from a slot */
    ItemStack m_7407_(int slot, int count);

    /** removeItemNoUpdate: empties a slot */
    ItemStack m_8016_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged */
    void m_6596_();

    /** stillValid */
    default boolean m_6542_(Player player) {
        return true;
    }

    /** clearContent */
    void m_6211_();

    /** getMaxStackSize */
    default int m_6893_() {
        return 64;
    }

    /** canPlaceItem */
    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }

    /** canTakeItem */
    default boolean m_271862_(Container target, int slot, ItemStack stack) {
        return true;
    }

    /** countItem */
    default int m_18947_(net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < m_6643_(); i++) {
            ItemStack s = m_8020_(i);
            if (s.m_41720_() == item) n += s.m_41613_();
        }
        return n;
    }
}
