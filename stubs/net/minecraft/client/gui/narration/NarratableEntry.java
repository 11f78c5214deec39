// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.narration.NarratableEntry (an element the narrator can read; nothing is spoken).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
