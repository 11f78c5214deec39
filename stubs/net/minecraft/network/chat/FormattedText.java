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

    /** Receives styled runs of text. */
    interface StyledContentConsumer<T> {
        /** accept(style, text) */
        Optional<T> m_7164_(Style style, String text);
    }
}
