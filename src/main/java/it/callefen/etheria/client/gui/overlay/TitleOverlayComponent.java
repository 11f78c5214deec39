/*
 * Draws a styled title line, preceded by an item icon when the key converts to a non-empty item
 * string. render, getWidth and getHeight all call hasIcon, so the icon's 20-pixel horizontal
 * offset and 16-pixel height agree between layout and drawing. The icon is drawn four times,
 * offset by one pixel in each direction under a tinted shader colour, then once more at (x, y)
 * inside a pushed and popped pose.
 */
package it.callefen.etheria.client.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.utils.ItemUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

public class TitleOverlayComponent extends OverlayComponent {
    private String key;

    private Component text;

    public TitleOverlayComponent(String key) {
        this.key = key;

        // With no explicit text, the component is built from the key itself.
        this.text = Component.m_237115_(key);
    }

    public TitleOverlayComponent(String key, Component text) {
        this.key = key;

        this.text = text;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y, int width, int color) {
        int textX = x;
        int textY = y;

        // Icon
        if (hasIcon()) {
            // If the resolved stack is empty, drawing is skipped, but the text offset below is
            // still applied because hasIcon depends only on the key.
            ItemStack stack = ItemUtils.byIdString(ItemUtils.convertItemString(key)).m_7968_();
            if (!stack.m_41619_()) {
                float gray = 4f;
                // The shader colour applies to the four offset copies and is reset to 1 before the
                // centred copy, so later drawing is unaffected.
                RenderSystem.setShaderColor(gray, gray, gray, 0.5F);
                graphics.m_280480_(stack, x-1, y);
                graphics.m_280480_(stack, x+1, y);
                graphics.m_280480_(stack, x, y-1);
                graphics.m_280480_(stack, x, y+1);
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(0, 0, 10);
                graphics.m_280480_(stack, x, y);
                graphics.m_280168_().m_85849_();
            }

            // These offsets match the extra 20 in getWidth and leave room for the 16-pixel icon.
            textX += 20;
            textY += 4;
        }

        boolean titleStyle = true;

        // The cast requires text to be a MutableComponent; any other Component type fails here at
        // render time.
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, ((MutableComponent) text).m_6881_().m_130948_(Style.f_131099_.m_131162_(titleStyle)), textX, textY, color, true);
    }

    @Override
    public int getWidth(Font font) {
        return font.m_92852_(text) + (hasIcon() ? 20 : 0);
    }

    private boolean hasIcon() {
        return !ItemUtils.convertItemString(key).isEmpty();
    }

    @Override
    public int getHeight() {
        return hasIcon() ? 16 : 9; // Icon height vs line height
    }
}
