package it.callefen.etheria.client.gui.base;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Base of the book and star-map widgets: a button without a label, placed by position and size.
 * Subclasses draw themselves (through ICustomRenderWidget) and override m_5691_ for their press;
 * pressing the base does nothing.
 */
public class WidgetBase extends AbstractButton {

    protected final Minecraft MC = Minecraft.m_91087_();

    public WidgetBase(int x, int y, int width, int height) {
        super(x, y, width, height, Component.m_237119_());
    }

    /** True when the mouse lies inside the rectangle at (x, y) of the given size, edges included. */
    public boolean isHovered(int x, int y, int width, int height, int mouseX, int mouseY) {
        return mouseX >= x && mouseY >= y && mouseX <= x + width && mouseY <= y + height;
    }

    @Override
    public void m_5691_() {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // The widgets carry no label, so there is nothing to narrate.
    }
}
