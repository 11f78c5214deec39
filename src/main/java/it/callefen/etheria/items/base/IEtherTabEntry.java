/*
 * Supplies stacks for the ether tab; by default it returns a new, empty, mutable list on each
 * call.
 */
package it.callefen.etheria.items.base;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IEtherTabEntry {

    default List<ItemStack> etherTab() { return new ArrayList<>(); };

}
