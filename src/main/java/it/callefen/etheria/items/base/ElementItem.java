/*
 * Plain item holding one Element passed at construction. getElement returns that same element for
 * every stack of this item.
 */
package it.callefen.etheria.items.base;

import it.callefen.etheria.magic.elements.Element;

import net.minecraft.world.item.Item;

public class ElementItem extends Item implements IElementItem {

    private final Element element;

    public ElementItem(Properties p, Element element) {
        super(p);

        this.element = element;
    }

    @Override
    public Element getElement() {
        return element;
    }

}
