/*
 * Defines an aero-element item that reports its element, the magemicon chapter looked up from the
 * category and chapter strings given at construction, and a loot entry with three tiers.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.world.loot.data.LootData;

import net.minecraft.world.item.Item;

public class AeroItem extends Item implements IElementItem, ILootData, IMageMiconEntryItem {
    private String category = "";
    private String chapter = "";
    private float chance = 0.3f;

    public AeroItem(Properties pProperties, String category, String chapter) {
        super(pProperties);
        this.category = category;
        this.chapter = chapter;
    }

    public AeroItem(Properties pProperties, String category, String chapter, float chance) {
        super(pProperties);
        this.category = category;
        this.chapter = chapter;
        this.chance = chance;
    }

    @Override
    public Element getElement() {
        return Element.AERO;
    }

    @Override
    public LootData getLootData() {
        // The enchanted and epic tiers add 0.1 and 0.3 to the base chance, so the default 0.3
        // gives 0.3, 0.4 and 0.6; a chance of exactly zero skips the bonus and keeps all three
        // tiers at zero.
        return new LootData()
            .addData("aero", "basic", chance)
            .addData("aero", "enchanted", chance != 0 ? (chance + 0.1f) : chance)
            .addData("aero", "epic", chance != 0 ? (chance + 0.3f) : chance); 
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter(category, chapter);
    }

}
