// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner (places a tooltip box on the screen).
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2ic;

@FunctionalInterface
public interface ClientTooltipPositioner {
    /** The top-left corner of a tooltip of the given size for a mouse position. */
    Vector2ic m_262814_(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth, int tooltipHeight);
}
