// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.narration.NarrationElementOutput (receives narration text; nothing is spoken).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
