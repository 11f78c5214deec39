package it.callefen.etheria.client.gui.base;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Widget drawn by its screen in the screen's own passes instead of the vanilla widget render. The
 * screen first calls render for every widget, then hovered for the one whose isHover is true, so
 * hover overlays such as tooltips sit on top of all widgets.
 */
public interface ICustomRenderWidget {

    void render(GuiGraphics guiGraphics, float partialTicks, int mouseX, int mouseY);

    boolean isHover();

    /** Hover overlay; nothing by default, for widgets that show no tooltip. */
    default void hovered(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {}
}
