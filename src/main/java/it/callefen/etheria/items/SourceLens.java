/*
 * Defines a single-stack SOURCE-element lens with ether storage inherited from EtherEntryItem,
 * linked to a book chapter. Its tooltip shows a shift prompt or the description, then the stack's
 * current and maximum ether from EtherUtils. Its name is element-coloured on the client.
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.utils.EtherUtils;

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

public class SourceLens extends EtherEntryItem implements IElementItem, IMageMiconEntryItem {

    public SourceLens() {
        // One lens per stack; the 200 is passed to EtherEntryItem as its second argument.
        super(new Item.Properties().m_41487_(1), 200);
    }


    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents, TooltipFlag pIsAdvanced) {

        // While key 340 is up only the prompt shows; holding it shows the description.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), 340)) {

            pTooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("etheria.shift").getString(), Element.SOURCE));
        } else {
            pTooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("item.etheria.lens_of_source.description").getString(), Element.SOURCE));
        }
        // A blank literal line separates the text from the ether reading.
        pTooltipComponents.add(Component.m_237113_(" "));
        // Current and maximum come from EtherUtils, so 40 and 100 read as 40 / 100; the base
        // tooltip is not called, so these three lines are the whole tooltip.
        pTooltipComponents.add(ElementsUtils.getElementText(Component.m_237115_("etheria.ether").getString() + ": " + EtherUtils.getEther(pStack) + " / " + EtherUtils.getMaxEther(pStack), Element.SOURCE));
    }

    @Override
    public Element getElement() {
        return Element.SOURCE;
    }

    @Override
    public Component m_7626_(ItemStack pStack) {
        // Routes to the client-only getName only on the client; the server uses the plain name.
        if (FMLEnvironment.dist == Dist.CLIENT) return getName(pStack, 0.0f);
        else return super.m_7626_(pStack);
    }

    @OnlyIn(Dist.CLIENT)
    public Component getName(ItemStack pStack, float pPartialTick) {
        String text = Component.m_237115_(pStack.m_41778_()).getString();
        return ElementsUtils.getElementText(text, getElement());
    }

    @Override
    public Chapter getChapter() {
        // The chapter sits under the basics category.
        return MageMiconUtils.getChapter("basics", "source_lens");
    }
}
