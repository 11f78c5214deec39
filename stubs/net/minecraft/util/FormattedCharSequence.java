// Stand-in for Minecraft 1.20.1: net.minecraft.util.FormattedCharSequence (styled characters for drawing).
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = sink -> true;

    /** accept: walks the characters; false when the sink stopped early */
    boolean m_13731_(FormattedCharSink sink);

    /** forward(text, style) */
    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            for (int i = 0, n = 0; i < text.length(); n++) {
                int cp = text.codePointAt(i);
                if (!sink.m_6411_(n, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    /** composite(parts) */
    static FormattedCharSequence m_13722_(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.m_13731_(sink)) return false;
            return true;
        };
    }
}
