/*
 * Defines an item that carries an Element and a loom id, both fixed per instance, and always links
 * to the "ether_constructs"/"trials" chapter.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.ILoomItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import net.minecraft.world.item.Item;

public class LoomItem extends Item implements ILoomItem, IElementItem, IMageMiconEntryItem {
    private Element element;
    /**
     * Returned unchanged by getLoomId, so items built with the same id report the same loom id
     * whatever their element.
     */
    private String id;

    public LoomItem(Element element, String id) {
        super(new Item.Properties().m_41487_(64));
        this.element = element;
        this.id = id;
    }

    @Override
    public Element getElement() {
        return this.element;
    }

    @Override
    public String getLoomId() {
        return this.id;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "trials");
    }
}
