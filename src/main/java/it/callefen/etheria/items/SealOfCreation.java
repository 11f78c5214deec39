/*
 * Defines a single-stack PARADOXICAL item that shows in the ether tab, links to a book chapter and
 * renders its name and tooltip in element-coloured text. m_7626_ hands off to the client-only
 * getName only when running on the client. The tooltip shows either a prompt line or the full
 * description, depending on whether key 340 is held.
 */
package it.callefen.etheria.items;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.Nullable;

public class SealOfCreation extends Item implements IEtherTabEntry, IElementItem, IMageMiconEntryItem {
    /**
     * Fixed to PARADOXICAL; no constructor argument can change it.
     */
    private final Element element = Element.PARADOXICAL;
    public SealOfCreation() {
        // Only one item per stack.
        super(new Properties().m_41487_(1));
    }

    @Override
    public List<ItemStack> etherTab() {
        return Lists.newArrayList(m_7968_());
    }

    @Override
    public Component m_7626_(ItemStack pStack) {
        // The environment check keeps the server from calling getName, which is marked
        // client-only; on the server the plain base name is used.
        if (FMLEnvironment.dist == Dist.CLIENT) return getName(pStack, 0.0f);
        else return super.m_7626_(pStack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack pStack, float pPartialTick) {
        // The translation key is resolved to a plain string first, because
        // ElementsUtils.getElementText takes text rather than a component.
        String text = Component.m_237115_(pStack.m_41778_()).getString();
        return ElementsUtils.getElementText(text, getElement());
    }

    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {

        // Reads the live key state from the game window each time the tooltip is built: while key
        // 340 is up only the prompt line is added, and holding it swaps in the description.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340)) {
            pTooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("etheria.shift").getString(), Element.PARADOXICAL));
        } else {
            pTooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("item.etheria.seal_of_creation.description").getString(), Element.PARADOXICAL));
        }

        // Called last, so any lines the base class adds come after the element-coloured one.
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
    }

    @Override
    public Element getElement() {
        return element;
    }

    @Override
    public Chapter getChapter() {
        // The chapter sits under the basics category rather than items.
        return MageMiconUtils.getChapter("basics", "hydro_paradoxes");
    }
}
