// Stand-in for Minecraft 1.20.1 / Forge 1.20.1 (47.x): net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil (tooltip box drawing; does nothing).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.GuiGraphics;

public class TooltipRenderUtil {
    private TooltipRenderUtil() { }

    /** Forge: draws a tooltip background with the given colours (nothing is drawn). */
    public static void renderTooltipBackground(GuiGraphics guiGraphics, int x, int y, int width, int height, int z,
                                               int backgroundTop, int backgroundBottom, int borderTop, int borderBottom) { }
}
