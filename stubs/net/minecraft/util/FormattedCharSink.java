// Stand-in for Minecraft 1.20.1: net.minecraft.util.FormattedCharSink (receives characters one by one with their style).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    /** accept(index, style, codePoint): false stops the walk */
    boolean m_6411_(int index, Style style, int codePoint);
}
