/*
 * Keeps an integer "ether" amount in the tag returned by a stack's m_41784_. When the stack's item
 * is an IEtherEntryItem, the amount is clamped to that item's getMaxEther. The two finders scan
 * the player's inventory slots in index order and return the first IEtherEntryItem stack that
 * passes their test, or ItemStack.f_41583_ when none does.
 */
package it.callefen.etheria.utils;

import it.callefen.etheria.items.base.IEtherEntryItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class EtherUtils {
    /**
     * Writes first and clamps afterwards: with a max of 100, setting 150 stores 150 and then
     * rewrites it to 100. A non-positive value removes the "ether" entry instead. Items that are
     * not IEtherEntryItem are never clamped.
     */
    public static void setEther(ItemStack stack, int ether) {
        if(ether > 0) {
            stack.m_41784_().m_128405_("ether", ether);

            if(stack.m_41720_() instanceof IEtherEntryItem)
                if(getEther(stack) >= getMaxEther(stack))
                    stack.m_41784_().m_128405_("ether", getMaxEther(stack));
        } else {
            stack.m_41749_("ether");
        }
    }

    public static void addEther(ItemStack stack, int ether) {
        if(ether > 0) {
            stack.m_41784_().m_128405_("ether", getEther(stack) + ether);

            if(stack.m_41720_() instanceof IEtherEntryItem)
                if(getEther(stack) >= getMaxEther(stack))
                    stack.m_41784_().m_128405_("ether", getMaxEther(stack));
        } else {
            stack.m_41749_("ether");
        }
    }

    public static int getEther(ItemStack stack) {
        if(stack.m_41619_()) {
            return 0;
        }

        return stack.m_41784_().m_128451_("ether");
    }

    public static int getMaxEther(ItemStack stack) {
        if(stack.m_41720_() instanceof IEtherEntryItem item) {
            return item.getMaxEther();
        }
        return 0;
    }

    /**
     * A vessel matches when its stored ether is at least the requested amount, so a request of 0
     * returns the first vessel found.
     */
    public static ItemStack findEtherVessel(Player player, int ether) {
        for(int i = 0; i < player.m_150109_().m_6643_(); ++i) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if(!stack.m_41619_() && stack.m_41720_() instanceof IEtherEntryItem) {
                int etherAmount = getEther(stack);
                if(etherAmount >= ether) {
                    return stack;
                }
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * Returns the first vessel that holds less than its own maximum, meaning one that still has
     * room.
     */
    public static ItemStack findEtherVesselMax(Player player) {
        for(int i = 0; i < player.m_150109_().m_6643_(); ++i) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if(!stack.m_41619_() && stack.m_41720_() instanceof IEtherEntryItem) {
                int etherAmount = getEther(stack);
                if(etherAmount < getMaxEther(stack)) {
                    return stack;
                }
            }
        }

        return ItemStack.f_41583_;
    }
}
