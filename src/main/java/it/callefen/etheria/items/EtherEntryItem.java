/*
 * Defines an ether-holding item whose capacity is fixed at construction. etherTab hands out a
 * default stack already filled to that capacity through EtherUtils, and the tooltip reads the
 * current and maximum ether back through EtherUtils. The element is always ETHER, and the chapter
 * is fixed to "items"/"ether_vessels".
 */
package it.callefen.etheria.items;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEnigmaItem;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.items.base.IEtherTabEntry;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.utils.EtherUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class EtherEntryItem extends Item implements IEtherEntryItem, IEtherTabEntry, IElementItem, IMageMiconEntryItem {
    /**
     * Capacity of this instance, returned by getMaxEther and used to fill the ether-tab stack.
     */
    private final int maxEther;

    public EtherEntryItem(Properties properties, int maxEther) {
        super(properties);
        this.maxEther = maxEther;
    }

    @Override
    public List<ItemStack> etherTab() {
        ItemStack itemStack = this.m_7968_();
        // Fills the display stack, so with maxEther 500 the tab shows a stack holding 500.
        EtherUtils.setEther(itemStack, maxEther);
        return Lists.newArrayList(itemStack);
    }

    @Override
    public int getMaxEther() {
        return maxEther;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Stacks whose item implements IEnigmaItem get only the inherited tooltip and skip every
        // line below.
        if (stack.m_41720_() instanceof IEnigmaItem) {
            super.m_7373_(stack, level, tooltip, flag);
            return;
        }
        // While left shift is not held, only the "etheria.shift" hint is shown in ETHER's end
        // color; holding it swaps in the item's own ".tooltip" text in the same color.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_KEY_LEFT_SHIFT)) {
            tooltip.add(Component.m_237115_("etheria.shift").m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(getElement()).getRGB())));
        } else
            tooltip.add(Component.m_237113_(Component.m_237115_(m_5524_() + ".tooltip").getString()).m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(Element.ETHER).getRGB())));

        // A blank line separates the text from the ether readout, which prints the translated
        // label, then the stack's ether and its maximum, for example "...: 40 / 100".
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237113_(Component.m_237115_("etheria.ether").getString() + ": " + EtherUtils.getEther(stack) + " / " + EtherUtils.getMaxEther(stack)));

    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("items", "ether_vessels");
    }
}
