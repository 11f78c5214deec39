/*
 * Defines a configurable SOURCE-element item whose loot chance and book chapter are set per
 * instance through its constructors. getLootData scales the single chance value into entries for
 * each category and tier. On the client the name is shown as element-coloured text with an extra
 * style applied.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.world.loot.data.LootData;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class SourceItem extends Item implements IEtherItem, IElementItem, ILootData, IMageMiconEntryItem {

    /**
     * Scale for every loot entry; left at its default 0, every entry is 0.
     */
    private float chance = 0f;
    /**
     * Category and chapter are handed to the book lookup; only the four-argument constructor sets
     * them.
     */
    private String category = "";

    private String chapter = "";
    public SourceItem(Properties pProperties, float chance, String category, String chapter) {
        super(pProperties);
        this.chance = chance;
        this.category = category;
        this.chapter = chapter;
    }

    /**
     * Leaves category and chapter at their empty defaults.
     */
    public SourceItem(Properties pProperties, float chance) {
        super(pProperties);
        this.chance = chance;
    }

    /**
     * Chance stays 0, so every loot entry below is 0.
     */
    public SourceItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public Element getElement() {
        return Element.SOURCE;
    }

    @Override
    public LootData getLootData() {


        // With chance 0.1: basic 0, enchanted 0.11 and epic 0.22 for each element.
        float cryoBasic = (chance * 0)   ;

        float cryoEnch = (chance * 1.1f);

        float cryoEpic = (chance * 2.2f);

        float pyroBasic = (chance * 0);

        float pyroEnch = (chance * 1.1f);

        float pyroEpic = (chance * 2.2f);

        float aeroBasic = (chance * 0);

        float aeroEnch = (chance * 1.1f);

        float aeroEpic = (chance * 2.2f);

        // Entries are appended in order: the first nine use the shared multipliers, then the cryo
        // set appears again while pyro, aero and ruins use 0.3 and 1.2 instead, for example 0.03
        // and 0.12 for chance 0.1.
        return new LootData()
                .addData("cryo", "basic", cryoBasic)
                .addData("cryo", "enchanted", cryoEnch)
                .addData("cryo", "epic", cryoEpic)
                .addData("pyro", "basic", pyroBasic)
                .addData("pyro", "enchanted", pyroEnch)
                .addData("pyro", "epic", pyroEpic)
                .addData("aero", "basic", aeroBasic)
                .addData("aero", "enchanted", aeroEnch)
                .addData("aero", "epic", aeroEpic)

                .addData("cryo", "basic", cryoBasic)
                .addData("cryo", "enchanted", cryoEnch)
                .addData("cryo", "epic", cryoEpic)
                .addData("pyro", "basic", pyroBasic)
                .addData("pyro", "enchanted", chance * 0.3f)
                .addData("pyro", "epic", chance * 1.2f)
                .addData("aero", "basic", aeroBasic)
                .addData("aero", "enchanted", chance * 0.3f)
                .addData("aero", "epic", chance * 1.2f)
                .addData("ruins", "basic", aeroBasic)
                .addData("ruins", "enchanted", chance * 0.3f)


                .addData("ruins", "basic", aeroBasic)
                .addData("ruins", "epic", chance * 1.2f);
    }

    @Override
    public Component m_7626_(ItemStack pStack) {
        // The client name is the element-coloured text, restyled with m_131162_(true) applied to
        // the empty style; the cast requires getName to return a MutableComponent.
        if (FMLEnvironment.dist == Dist.CLIENT) return ((MutableComponent) getName(pStack, 0.0f)).m_130948_(Style.f_131099_.m_131162_(true));
        else return super.m_7626_(pStack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack pStack, float pPartialTick) {
        String text = Component.m_237115_(pStack.m_41778_()).getString();
        return ElementsUtils.getElementText(text, getElement());
    }


    @Override
    public Chapter getChapter() {
        // Uses the stored category and chapter strings exactly as given.
        return MageMiconUtils.getChapter(category, chapter);
    }
}
