/*
 * Defines a rune item bound to one Element, which it reports to the element, creative-tab, loot
 * and book systems through its interfaces. The element passed at construction drives getLootData,
 * which picks per-element drop chances keyed by category and tier. The tab entry and the book
 * chapter are the same for every rune.
 */
package it.callefen.etheria.items;

import com.google.common.collect.Lists;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.world.loot.data.LootData;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;

public class RuneItem extends Item implements IEtherTabEntry, IElementItem, ILootData, IMageMiconEntryItem {
    /**
     * Set once in the constructor; every element-dependent answer below reads it through
     * getElement.
     */
    private Element element;
    public RuneItem(Element element) {
        // Every rune stacks to 16 and carries epic rarity, whatever its element.
        super(new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC));
        this.element = element;
    }

    @Override
    public List<ItemStack> etherTab() {
        // A one-element mutable list holding the item's default stack.
        return Lists.newArrayList(m_7968_());
    }

    @Override
    public Element getElement() {
        return element;
    }

    /**
     * Builds a new count-one stack of this rune on each call.
     */
    public ItemStack asItemStack() {
        return new ItemStack(this);
    }

    @Override
    public LootData getLootData() {
        // PYRO, CRYO and AERO each get 0.05 basic, 0.03 enchanted and 0.06 epic, but only in the
        // category named after their own element.
        if (getElement().equals(Element.PYRO)) return new LootData()
                .addData("pyro", "basic", 0.05f)
                .addData("pyro", "enchanted", 0.03f)
                .addData("pyro", "epic", 0.06f);
        if (getElement().equals(Element.CRYO)) return new LootData()
                .addData("cryo", "basic", 0.05f)
                .addData("cryo", "enchanted", 0.03f)
                .addData("cryo", "epic", 0.06f);
        if (getElement().equals(Element.AERO)) return new LootData()
                .addData("aero", "basic", 0.05f)
                .addData("aero", "enchanted", 0.03f)
                .addData("aero", "epic", 0.06f);
        // ETHER has no category of its own: it copies all three elemental tables, giving nine
        // entries, for example epic 0.06 in each of cryo, pyro and aero.
        if (getElement().equals(Element.ETHER)) return new LootData()
                .addData("cryo", "basic", 0.05f)
                .addData("cryo", "enchanted", 0.03f)
                .addData("cryo", "epic", 0.06f)
                .addData("pyro", "basic", 0.05f)
                .addData("pyro", "enchanted", 0.03f)
                .addData("pyro", "epic", 0.06f)
                .addData("aero", "basic", 0.05f)
                .addData("aero", "enchanted", 0.03f)
                .addData("aero", "epic", 0.06f);
        // Any other element yields null, so callers have to check the result before using it.
        return null;
    }

    @Override
    public Chapter getChapter() {
        // Every rune points at the same book chapter, whatever its element.
        return MageMiconUtils.getChapter("items", "basic_runes");
    }
}
