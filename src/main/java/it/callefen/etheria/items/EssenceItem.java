/*
 * Defines an item tied to one Element chosen at construction, exposing that element, one default
 * stack for the ether tab, and the fixed "items"/"essence" chapter.
 */
package it.callefen.etheria.items;

import com.google.common.collect.Lists;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class EssenceItem extends Item implements IEtherTabEntry, IElementItem, IMageMiconEntryItem {
    /**
     * Set once in the constructor and returned unchanged by getElement, so each registered
     * instance carries its own element.
     */
    private Element element;

    public EssenceItem(Element element) {
        super(new Item.Properties().m_41487_(64));
        this.element = element;
    }

    @Override
    public List<ItemStack> etherTab() {
        return Lists.newArrayList(this.m_7968_());
    }

    @Override
    public Element getElement() {
        return this.element;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("items", "essence");
    }
}
