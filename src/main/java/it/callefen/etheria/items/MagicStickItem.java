/*
 * Defines an element-bound spell item built with m_41487_(1). Its tooltip shows a shift hint or,
 * with left shift held, usage text that names the spell key binding, and its chapter is
 * "basics"/"spells_fundamentals".
 */
package it.callefen.etheria.items;

import com.mojang.blaze3d.platform.InputConstants;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.KeybindsRegistry;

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

public class MagicStickItem extends Item implements IElementItem, IMageMiconEntryItem {
    /**
     * Fixed per instance by the constructor and used both by getElement and to color the tooltip
     * lines.
     */
    private final Element element;

        public MagicStickItem(Element element) {
            super(new Item.Properties().m_41487_(1));
            this.element = element;
        }


        @Override
        public Element getElement() {
            return this.element;
        }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Left shift is read from the client window each time the tooltip is built, so the text
        // switches as soon as shift is pressed or released. With shift held, the translation gets
        // one argument: the name of the key bound to KeybindsRegistry.SPELLS, wrapped in brackets.
        if (!InputConstants.m_84830_(Minecraft.m_91087_().m_91268_().m_85439_(), GLFW.GLFW_KEY_LEFT_SHIFT)) {
            tooltip.add(Component.m_237115_("etheria.shift").m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(getElement()).getRGB())));
        } else
            tooltip.add(Component.m_237110_(m_5524_() + ".tooltip", "[" + KeybindsRegistry.SPELLS.m_90863_().getString() + "]").m_130948_(Style.f_131099_.m_178520_(ElementsUtils.getEndColorByElement(getElement()).getRGB())));

    }

        @Override
        public Chapter getChapter() {
            return MageMiconUtils.getChapter("basics", "spells_fundamentals");
        }
}
