// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.control.Control (marker of mob controls).
package net.minecraft.world.entity.ai.control;

public interface Control {
}
