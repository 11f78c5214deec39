// Stand-in for Minecraft 1.20.1: net.minecraft.world.inventory.tooltip.TooltipComponent (marker for custom tooltip parts).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
