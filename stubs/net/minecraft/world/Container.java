// Stand-in for Minecraft 1.20.1: net.minecraft.world.Container (numbered item slots).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's Container, it declares no removeItem or stillValid, so implementers need not
 * supply them.
 */
public interface Container {
    /** getContainerSize */
    int m_6643_();

    /** getItem */
    ItemStack m_8020_(int slot);

    /** setItem */
    void m_6836_(int slot, ItemStack stack);

    /** setChanged */
    void m_6596_();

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
