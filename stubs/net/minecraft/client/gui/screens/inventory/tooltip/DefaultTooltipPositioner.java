// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner (right of and above the mouse, kept on screen).
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    private DefaultTooltipPositioner() { }

    @Override
    public Vector2ic m_262814_(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + tooltipWidth > screenWidth) x = Math.max(mouseX - 24 - tooltipWidth, 4);
        if (y + tooltipHeight + 3 > screenHeight) y = screenHeight - tooltipHeight - 3;
        return new Vector2i(x, Math.max(y, 4));
    }
}
