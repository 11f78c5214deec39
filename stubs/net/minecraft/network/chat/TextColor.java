// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.TextColor (an RGB text colour).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    /** fromRgb */
    public static TextColor m_131266_(int rgb) {
        return new TextColor(rgb);
    }

    /** fromLegacyFormat: null for formats that are not colours */
    public static TextColor m_131270_(ChatFormatting f) {
        Integer c = f.m_126665_();
        return c == null ? null : new TextColor(c);
    }

    /** getValue: RGB */
    public int m_131265_() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor t && t.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return String.format("#%06X", value);
    }
}
