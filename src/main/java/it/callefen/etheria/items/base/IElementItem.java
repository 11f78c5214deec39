/*
 * Exposes an item's Element. The stack-aware overload ignores the stack by default and returns
 * getElement().
 */
package it.callefen.etheria.items.base;

import it.callefen.etheria.magic.elements.Element;

import net.minecraft.world.item.ItemStack;

public interface IElementItem {

    Element getElement();

    default Element getElement(ItemStack itemStack) { return getElement(); }

}
