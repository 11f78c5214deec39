// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.Style (immutable text style: colour, formats, insertion).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** Flags are Boolean: null means "not set" (inherits), as in the host. */
public final class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);

    /**
     * Only colour, the five format flags and insertion exist here; the real Style also carries
     * click and hover events and a font, which this stub can neither hold nor merge in applyTo.
     */
    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final String insertion;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, String insertion) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.insertion = insertion;
    }

    /** getColor */
    public TextColor m_131135_() {
        return color;
    }

    /** getInsertion */
    public String m_131189_() {
        return insertion;
    }

    /** withColor(TextColor) */
    public Style m_131148_(TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, insertion);
    }

    /** withColor(ChatFormatting) */
    public Style m_131140_(ChatFormatting f) {
        return m_131148_(f == null ? null : TextColor.m_131270_(f));
    }

    /** withColor(rgb) */
    public Style m_178520_(int rgb) {
        return m_131148_(TextColor.m_131266_(rgb));
    }

    /** withBold */
    public Style m_131136_(Boolean v) {
        return new Style(color, v, italic, underlined, strikethrough, obfuscated, insertion);
    }

    /** withItalic */
    public Style m_131155_(Boolean v) {
        return new Style(color, bold, v, underlined, strikethrough, obfuscated, insertion);
    }

    /** withUnderlined */
    public Style m_131162_(Boolean v) {
        return new Style(color, bold, italic, v, strikethrough, obfuscated, insertion);
    }

    /** withStrikethrough */
    public Style m_178522_(Boolean v) {
        return new Style(color, bold, italic, underlined, v, obfuscated, insertion);
    }

    /** withObfuscated */
    public Style m_178524_(Boolean v) {
        return new Style(color, bold, italic, underlined, strikethrough, v, insertion);
    }

    /** withInsertion */
    public Style m_131138_(String v) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, v);
    }

    /** applyFormat: a colour replaces the colour, a format sets its flag, RESET gives EMPTY */
    public Style m_131157_(ChatFormatting f) {
        if (f.m_126664_()) return m_131140_(f);
        return switch (f) {
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> m_131162_(true);
            case STRIKETHROUGH -> m_178522_(true);
            case OBFUSCATED -> m_178524_(true);
            default -> f_131099_;
        };
    }

    /** applyFormats */
    public Style m_131152_(ChatFormatting... fs) {
        Style s = this;
        for (ChatFormatting f : fs) s = s.m_131157_(f);
        return s;
    }

    /** applyTo: this style with unset values taken from the parent */
    public Style m_131146_(Style parent) {
        if (this == f_131099_) return parent;
        if (parent == f_131099_) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                insertion != null ? insertion : parent.insertion);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Style s)) return false;
        return Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(insertion, s.insertion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, insertion);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + ", insertion=" + insertion + "}";
    }
}
