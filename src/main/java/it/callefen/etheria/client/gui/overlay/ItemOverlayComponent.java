/*
 * Shows a heading from the "etheria.tip.item" key, then an item icon with a halo and the item's
 * name beside it in the Ether element style. The text field is converted by ItemUtils into an id
 * and resolved to a stack in both render and getWidth, so the lookup runs on every call. getHeight
 * is a fixed 26 px covering the heading and the icon row.
 */
package it.callefen.etheria.client.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.utils.ItemUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

public class ItemOverlayComponent extends OverlayComponent {
    private final String text;

    public ItemOverlayComponent(String text) {
        this.text = text;
    }

    @Override
    public void render(GuiGraphics gui, int x, int y, int width, int color) {
        // The stack is rebuilt from text on each frame and used for the icon, the halo tint choice
        // and the name.
        ItemStack stack = ItemUtils.byIdString(ItemUtils.convertItemString(text)).m_7968_();
        gui.m_280430_(
                Minecraft.m_91087_().f_91062_,
                Component.m_237115_("etheria.tip.item").m_6270_(
                        Style.f_131099_.m_131162_(true)
                ),
                x, y, color
        );

        // Обводка
        if(stack.m_41720_() instanceof BlockItem) RenderSystem.setShaderColor(4.0f, 4.0f, 4.0f, 0.4f);
        else RenderSystem.setShaderColor(255.0f, 255.0f, 255.0f, 0.4f);
        // The halo copies sit around x - 1, the same origin as the main icon below, 10 px under
        // the heading. Block items get a smaller colour multiplier than other items.
        gui.m_280480_(stack, x-1 - 1, y+10);
        gui.m_280480_(stack, x+1 - 1, y+10);
        gui.m_280480_(stack, x-1, y-1+10);
        gui.m_280480_(stack, x-1, y+1+10);
        // The tint is reset before the main icon so it draws in its own colours.
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);

        // ---- Предмет ----
        gui.m_280168_().m_85836_();
        // The z shift of 10 puts the main icon in front of the halo copies.
        gui.m_280168_().m_252880_(0, 0, 10.0F);
        gui.m_280480_(stack, x - 1, y + 10);
        gui.m_280168_().m_85849_();

        // Название (справа от иконки)
        gui.m_280430_(
                Minecraft.m_91087_().f_91062_,
                ElementsUtils.getElementText(stack.m_41720_().m_7626_(stack).getString(), Element.ETHER),
                x + 13 + 4, y + 9 + 6,
                color
        );
    }

    @Override
    public int getWidth(Font font) {
        // The stack is resolved the same way render does, so the width follows the name actually
        // drawn; the heading's width is not included.
        ItemStack stack = ItemUtils.byIdString(ItemUtils.convertItemString(text)).m_7968_();
        // The text is drawn at x + 17, so 17 is added here.
        return font.m_92895_(stack.m_41720_().m_7626_(stack).getString()) + 17;
    }

    @Override
    public int getHeight() {
        // The icon row starts 10 px down and is 16 px tall, giving 26.
        return 26;
    }
}
