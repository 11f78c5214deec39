/*
 * Defines an ETHER item whose loot weights all scale from one base chance given at construction,
 * and whose chapter comes from the category and chapter strings passed in. The two shorter
 * constructors leave those strings empty, and the one-argument form also leaves the chance at 0.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.world.loot.data.LootData;

import net.minecraft.world.item.Item;

public class EtherItem extends Item implements IEtherItem, IElementItem, ILootData, IMageMiconEntryItem {
    /**
     * Base for every loot weight; it stays 0 unless a constructor sets it, and then every weight
     * is 0 as well.
     */
    private float chance = 0;
    private String category = "";
    private String chapter = "";
    public EtherItem(Properties properties, float chance, String category, String chapter) {
        super(properties);
        this.chance = chance;
        this.category = category;
        this.chapter = chapter;
    }

    public EtherItem(Properties properties, float chance) {
        super(properties);
        this.chance = chance;
    }

    public EtherItem(Properties properties) {
        super(properties);
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public LootData getLootData() {
        // Each entry multiplies the base chance by a factor for a category and tier, from 0.5 up
        // to 1.4; with chance 0.5, the first cryo basic entry gets 0.6, aero basic 0.7, and the
        // lowest factor gives 0.25.
        return new LootData()
                .addData("cryo", "basic", this.chance*1.2f)
                .addData("cryo", "enchanted", this.chance*1.4f)
                .addData("cryo", "epic", this.chance*1.1f)
                .addData("pyro", "basic", this.chance*1.2f)
                .addData("pyro", "enchanted", this.chance*1.4f)
                .addData("pyro", "epic", this.chance*1.1f)
                .addData("aero", "basic", this.chance*1.4f)
                .addData("aero", "enchanted", this.chance*1.4f)
                .addData("aero", "epic", this.chance*1.1f)
                .addData("cryo", "basic", this.chance*0.8f)
                .addData("cryo", "enchanted", this.chance*1.4f)
                .addData("cryo", "epic", this.chance*0.5f)
                .addData("pyro", "basic", this.chance*0.8f)
                .addData("pyro", "enchanted", this.chance*0.7f)
                .addData("pyro", "epic", this.chance*0.5f)
                .addData("aero", "basic", this.chance*1.1f)
                .addData("aero", "enchanted", this.chance*0.9f)
                .addData("aero", "epic", this.chance*0.5f)
                .addData("ruins", "basic", this.chance*0.8f)
                .addData("ruins", "enchanted", this.chance*1.2f)
                .addData("ruins", "basic", this.chance*0.8f)
                .addData("ruins", "enchanted", this.chance*1.2f);


    }

    @Override
    public Chapter getChapter() {
        // Passes the stored category and chapter straight through, so the entry found depends
        // entirely on the strings given at construction.
        return MageMiconUtils.getChapter(category, chapter);
    }

}
