/*
 * Defines a cryo-element item with the same three-tier loot entry and constructor-supplied
 * magemicon chapter as the aero item, plus a tooltip line that only the frost heart item shows.
 */
package it.callefen.etheria.items;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.world.loot.data.LootData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CryoItem extends Item implements IElementItem, ILootData, IMageMiconEntryItem {
    private String category = "";
    private String chapter = "";
    private float chance = 0.3f;

    public CryoItem(Properties pProperties, String category, String chapter) {
        super(pProperties);
        this.category = category;
        this.chapter = chapter;
    }

    public CryoItem(Properties pProperties, String category, String chapter, float chance) {
        super(pProperties);
        this.category = category;
        this.chapter = chapter;
        this.chance = chance;
    }

    @Override
    public Element getElement() {
        return Element.CRYO;
    }

    @Override
    public LootData getLootData() {
        // Tiers add 0.1 and 0.3 to a nonzero base chance, so 0.5 gives 0.5, 0.6 and 0.8; with a
        // chance of zero, all three tiers stay zero.
        return new LootData()
                .addData("cryo", "basic", chance)
                .addData("cryo", "enchanted", chance != 0 ? (chance + 0.1f) : chance)
                .addData("cryo", "epic", chance != 0 ? (chance + 0.3f) : chance);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents,
            TooltipFlag pIsAdvanced) {
        // Several items share this class, so the stack's item is compared with the registry entry
        // to limit the extra line to the frost heart; other cryo items add nothing here. The
        // line's key is the description id plus .tooltip, tinted with the element's end color.
        if (pStack.m_41720_() == ItemRegistry.FROST_HEART.get())
            pTooltipComponents.add(Component.m_237113_(
                    Component.m_237115_(this.m_5524_() + ".tooltip").getString())
                    .m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(getElement()).getRGB())));
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter(category, chapter);
    }

}
