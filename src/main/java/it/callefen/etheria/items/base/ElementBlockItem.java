/*
 * Block item that carries one Element, fixed when it is constructed and returned by getElement.
 * Because it implements IElementItem, the same element lookup works for block items and plain
 * items.
 */
package it.callefen.etheria.items.base;

import it.callefen.etheria.magic.elements.Element;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class ElementBlockItem extends BlockItem implements IElementItem {

    /**
     * Assigned only in the constructor; no method shown here reassigns it.
     */
    private Element element;

    public ElementBlockItem(Block block, Item.Properties properties, Element e) {
        super(block, properties);
        this.element = e;
    }

    @Override
    public Element getElement() {
        return element;
    }
}
