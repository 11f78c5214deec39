/*
 * Defines a HYDRO item whose hydro loot weights grow by tier from one base chance, with its
 * chapter taken from the strings given at construction.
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

public class HydroItem extends Item implements IElementItem, ILootData, IMageMiconEntryItem {
    private String category = "";
    private String chapter = "";
    /**
     * Stays at 0.3 when the constructor without a chance is used.
     */
    private float chance = 0.3f;

    public HydroItem(Properties properties, String category, String chapter) {
        super(properties);
        this.category = category;
        this.chapter = chapter;
    }

    public HydroItem(Properties properties, String category, String chapter, float chance) {
        super(properties);
        this.category = category;
        this.chapter = chapter;
        this.chance = chance;
    }

    @Override
    public Element getElement() {
        return Element.HYDRO;
    }

    @Override
    public LootData getLootData() {
        // Enchanted adds 0.1 and epic adds 0.3 to the base, so 0.3 gives 0.3, 0.4 and 0.6; a base
        // of 0 stays 0 in every tier instead of becoming 0.1 and 0.3.
        return new LootData()
                .addData("hydro", "basic", this.chance)
                .addData("hydro", "enchanted", this.chance != 0 ? this.chance + 0.1f : this.chance)
                .addData("hydro", "epic", this.chance != 0 ? this.chance + 0.3f : this.chance);
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter(category, chapter);
    }
}
