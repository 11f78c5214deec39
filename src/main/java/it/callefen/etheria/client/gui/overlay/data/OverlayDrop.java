/*
 * Pairs an item stack with the count label shown beside it; the label is null when nothing should
 * be shown.
 */
package it.callefen.etheria.client.gui.overlay.data;

import net.minecraft.world.item.ItemStack;

/**
 * Represents a single drop entry with an optional textual count/range.
 */
public class OverlayDrop {
    private final ItemStack stack;
    private final String countDisplay;

    public OverlayDrop(ItemStack stack) {
        // The label is the stack's value as text only when that value exceeds 1; otherwise it is
        // null.
        this(stack, stack.m_41613_() > 1 ? String.valueOf(stack.m_41613_()) : null);
    }

    public OverlayDrop(ItemStack stack, String countDisplay) {
        this.stack = stack;
        this.countDisplay = countDisplay;
    }

    public OverlayDrop(ItemStack stack, int min, int max) {
        // Equal bounds give a single number only above 1, so (3,3) gives "3" and (1,1) gives null.
        // Different bounds always give a range, for example (1,4) gives "1-4".
        this(stack, (min == max) ? (min > 1 ? String.valueOf(min) : null) : (min + "-" + max));
    }

    public ItemStack getStack() {
        return stack;
    }

    public String getCountDisplay() {
        return countDisplay;
    }
}
