/*
 * Builds a PYRO item whose constructor values drive its behaviour. The drop chance feeds three
 * loot tiers, and the category and chapter strings resolve a MageMicon chapter when asked. Only
 * the FIRE_SEAL registry item adds an extra tinted line to the component list.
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

public class PyroItem extends Item implements IElementItem , ILootData, IMageMiconEntryItem {
    private String category = "";
    private String chapter = "";
    /**
     * Weight used by the three-argument constructor; the four-argument constructor replaces it.
     */
    private float chance = 0.3f;
    public PyroItem(Properties pProperties, String category, String chapter) {
        super(pProperties);
        this.category = category;
        this.chapter=chapter;
    }
    public PyroItem(Properties pProperties, String category, String chapter, float chance) {
        super(pProperties);
        this.category = category;
        this.chapter=chapter;
        this.chance =chance;
    }

    @Override
    public Element getElement() {
        return Element.PYRO;
    }

    @Override
    public LootData getLootData() {
        // Derives three pyro tiers from one chance: the default 0.3 gives 0.3, 0.4 and 0.6. A
        // chance of exactly 0 keeps all three at 0, so the item gets no bonus weight in higher
        // tiers.
        return new LootData().addData("pyro", "basic", chance).addData("pyro", "enchanted", chance == 0 ? chance : chance + 0.1f).addData("pyro", "epic", chance == 0 ? chance : chance + 0.3f);
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {
        // The extra line is added only when the stack's item is FIRE_SEAL. Its text is looked up
        // under m_5524_() plus .tooltip and tinted with the PYRO end colour.
        if (pStack.m_41720_() == ItemRegistry.FIRE_SEAL.get())
            pTooltipComponents.add(Component.m_237113_(Component.m_237115_(m_5524_()+".tooltip").getString()).m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(getElement()).getRGB())));
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter(category, chapter);
    }
}
