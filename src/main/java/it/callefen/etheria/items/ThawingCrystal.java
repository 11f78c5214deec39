/*
 * A rare PYRO-element item that adds no behaviour of its own; it only supplies its element, its
 * magemicon chapter and its loot data through the interfaces it implements.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.items.base.IThawingItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.world.loot.data.LootData;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class ThawingCrystal extends Item implements IThawingItem, IElementItem, ILootData, IMageMiconEntryItem {

    public ThawingCrystal() {
        super(new Properties().m_41487_(8).m_41497_(Rarity.RARE));
    }

    @Override
    public Element getElement() {
        return Element.PYRO;
    }

    @Override
    public LootData getLootData() {
        // Two pyro entries, where the enchanted value of 0.04 is twice the basic value of 0.02.
        return new LootData()
                .addData("pyro", "basic", 0.02f)
                .addData("pyro", "enchanted", 0.04f);
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("items", "resource_pyro_items");
    }
}
