// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.Font (text measured plainly at 6 units per character, 9 per line; drawing does nothing).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

/**
 * A font without glyphs: every character is {@link #CHAR_WIDTH} wide, formatting codes (section sign
 * and the next character) are 0 wide, a line is {@link #f_92710_} high. Line splitting wraps at
 * spaces (or inside a word longer than the line) and at line breaks; styles are not kept.
 */
public class Font {
    /** Width of one character. */
    public static final int CHAR_WIDTH = 6;

    /** Height of a line. */
    public final int f_92710_ = 9;

    private final StringSplitter splitter = new StringSplitter(this);

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    /** Width of a string. */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') { i++; continue; }
            if (Character.isLowSurrogate(c)) continue;
            w += CHAR_WIDTH;
        }
        return w;
    }

    /** Width of a text (a Component is one). */
    public int m_92852_(FormattedText text) {
        return text == null ? 0 : m_92895_(text.getString());
    }

    /** Width of a character sequence. */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(plain(text));
    }

    /** Splits a text into lines no wider than maxWidth. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text == null ? "" : text.getString(), maxWidth)) {
            out.add(Component.m_237113_(line).m_7532_());
        }
        return out;
    }

    /** The line splitter of this font. */
    public StringSplitter m_92865_() { return splitter; }

    /** Draws a string into a buffer (nothing is drawn); returns the x after the text. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        return (int) x + m_92895_(text) + (shadow ? 1 : 0);
    }

    /** The plain characters of a sequence. */
    static String plain(FormattedCharSequence text) {
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        text.m_13731_((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }

    /** Wraps a string into lines no wider than maxWidth (at least one character per line). */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(candidate) <= maxWidth || line.length() == 0 && m_92895_(word) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                String rest = word;
                while (m_92895_(rest) > maxWidth && rest.length() > maxChars) {
                    lines.add(rest.substring(0, maxChars));
                    rest = rest.substring(maxChars);
                }
                line.append(rest);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
