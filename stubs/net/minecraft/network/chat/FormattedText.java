// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.FormattedText (a piece of text with styles).
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** visit(acceptor, style): hands each styled run to the acceptor until it returns a value */
    <T> Optional<T> m_7451_(StyledContentConsumer<T> acceptor, Style style);

    /** The plain text of all runs. */
    default String getString() {
        StringBuilder b = new StringBuilder();
        m_7451_((style, text) -> {
            b.append(text);
            return Optional.empty();
        }, Style.f_131099_);
        return b.toString();
    }

    /** of(text) */
    static FormattedText of(String text) {
        return m_130762_(text, Style.f_131099_);
    }

    /** of(text, style) */
    static FormattedText m_130762_(String text, Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> m_7451_(StyledContentConsumer<T> acceptor, Style parent) {
                return acceptor.m_7164_(style.m_131146_(parent), text);
            }
        };
    }

    /** Receives styled runs of text. */
    interface StyledContentConsumer<T> {
        /** accept(style, text) */
        Optional<T> m_7164_(Style style, String text);
    }
}
