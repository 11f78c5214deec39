/*
 * Defines a PYRO resource item, built with m_41487_(16) and rare rarity, that supplies fixed pyro
 * loot weights, adds a colored tooltip line and links to the "items"/"resource_pyro_items"
 * chapter.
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
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class FireSeal extends Item implements IElementItem, ILootData, IMageMiconEntryItem {
    public FireSeal() {
        super(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE));
    }

    @Override
    public Element getElement() {
        return Element.PYRO;
    }

    @Override
    public LootData getLootData() {
        // The weights do not depend on any constructor value: pyro basic gets 0.02 and pyro
        // enchanted gets double that, 0.04, with no epic entry.
        return new LootData()
                .addData("pyro", "basic", 0.02f)
                .addData("pyro", "enchanted", 0.04f);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The check compares against the registered FIRE_SEAL instance, so the line appears only
        // for that item's stacks. Its text is the item's own ".tooltip" key, colored with PYRO's
        // end color.
        if (stack.m_41720_() == ItemRegistry.FIRE_SEAL.get()) {
            tooltip.add(Component.m_237113_(Component.m_237115_(m_5524_() + ".tooltip").getString()).m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(getElement()).getRGB())));
        }
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("items", "resource_pyro_items");
    }
}
