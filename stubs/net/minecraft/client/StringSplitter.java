// Stand-in for Minecraft 1.20.1: net.minecraft.client.StringSplitter (splits text into lines by the font's plain widths).
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    public StringSplitter(Font font) {
        this.font = font;
    }

    /** Splits a text into lines no wider than maxWidth (the style is not kept). */
    public List<FormattedText> m_92432_(String text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : font.wrap(text == null ? "" : text, maxWidth)) out.add(Component.m_237113_(line));
        return out;
    }

    /** Splits a text into lines no wider than maxWidth (the style is not kept). */
    public List<FormattedText> m_92414_(FormattedText text, int maxWidth, Style style) {
        return m_92432_(text == null ? null : text.getString(), maxWidth, style);
    }
}
