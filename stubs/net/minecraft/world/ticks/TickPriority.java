// Stand-in for Minecraft 1.20.1: net.minecraft.world.ticks.TickPriority.
package net.minecraft.world.ticks;

public enum TickPriority {
    EXTREMELY_HIGH, VERY_HIGH, HIGH, NORMAL, LOW, VERY_LOW, EXTREMELY_LOW
}
