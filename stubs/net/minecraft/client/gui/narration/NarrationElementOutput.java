// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.narration.NarrationElementOutput (receives narration text; nothing is spoken).
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void m_169146_(NarratedElementType type, Component contents);
}
