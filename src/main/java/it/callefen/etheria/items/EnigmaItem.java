/*
 * EnigmaItem is an item fixed to the ENIGMA element whose loot weights scale from one chance value
 * and whose chapter comes from constructor arguments. getLootData gives weights for basic,
 * enchanted and epic enigma loot. On the client the display name is built through getName and
 * rendered with the element's text styling.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class EnigmaItem extends Item implements IEtherItem, IElementItem, ILootData, IMageMiconEntryItem {
    /**
     * Defaults apply when a shorter constructor is used: chance 0 makes every loot weight 0, and
     * empty category and chapter strings go unchanged to getChapter.
     */
    private float chance = 0f;
    private String category = "";
    private String chapter = "";


    public EnigmaItem(Properties properties, float chance, String category, String chapter) {
        super(properties);

        this.chance = chance;
        this.category = category;
        this.chapter = chapter;
    }

    public EnigmaItem(Properties properties, float chance) {
        super(properties);

        this.chance = chance;
    }

    public EnigmaItem(Properties properties) {
        super(properties);
    }

    @Override
    public Element getElement() {
        return Element.ENIGMA;
    }

    @Override
    public LootData getLootData() {
        // Weights are chance times 0, 1.1 and 2.2, so basic is always 0; e.g. chance 0.5 gives 0,
        // 0.55 and 1.1.
        return new LootData()
                .addData("enigma", "basic", chance * 0f)
                .addData("enigma", "enchanted", chance * 1.1f)
                .addData("enigma", "epic", chance * 2.2f)
                ;
    }

    @Override
    public Component m_7626_(ItemStack itemstack) {
        // The dist check keeps the @OnlyIn(CLIENT) getName from being called outside the client;
        // other dists use the base name.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            return getName(itemstack, 0);
        }
        return super.m_7626_(itemstack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack stack, float partialTicks) {
        // Translates the stack's description id to a plain string first, then styles it as ENIGMA
        // text.
        String text = Component.m_237115_(stack.m_41778_()).getString();
        return ElementsUtils.getElementText(text, getElement());
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter(category, chapter);
    }
}
