/*
 * Resolves an altar identifier from an item stack, whether the item itself or the block behind a
 * block item implements this interface.
 */
package it.callefen.etheria.items.base;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public interface IAltarControlItem {

    String getAltarId();

    /**
     * Checks the item first, then the block of a BlockItem. It returns an empty string when
     * m_41619_ is true or when neither one implements this interface.
     */
    static String getAltarId(ItemStack stack) {

        if (stack.m_41619_()) return "";

        if (stack.m_41720_() instanceof IAltarControlItem alt) return alt.getAltarId();
        if (stack.m_41720_() instanceof BlockItem blk && blk.m_40614_() instanceof IAltarControlItem alt) return alt.getAltarId();

        return "";
    }


}
