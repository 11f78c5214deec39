// Stand-in for Minecraft 1.20.1: net.minecraft.network.chat.Component (chat text: literal or translatable, with style and siblings).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.FormattedCharSequence;

/** No translation happens: a translatable component's text is its key (args are kept, see MutableComponent). */
public interface Component extends FormattedText, com.mojang.brigadier.Message {
    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, null, new Object[0]);
    }

    /** translatable(key, args...) */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, null, args);
    }

    /** translatableWithFallback(key, fallback) */
    static MutableComponent m_264568_(String key, String fallback) {
        return MutableComponent.translatable(key, fallback, new Object[0]);
    }

    /** empty() */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The component's own text (literal text or translation key), without siblings. */
    String getContentsText();

    /** copy: a mutable deep copy */
    MutableComponent m_6881_();

    /** plainCopy: a copy without style and siblings */
    MutableComponent m_6879_();

    /** getString: own text followed by the siblings' text */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(getContentsText());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    @Override
    default <T> Optional<T> m_7451_(StyledContentConsumer<T> acceptor, Style parent) {
        Style s = m_7383_().m_131146_(parent);
        Optional<T> r = acceptor.m_7164_(s, getContentsText());
        if (r.isPresent()) return r;
        for (Component c : m_7360_()) {
            r = c.m_7451_(acceptor, s);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    /** getVisualOrderText: the characters with their styles */
    default FormattedCharSequence m_7532_() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        m_7451_((style, text) -> {
            parts.add(FormattedCharSequence.m_13714_(text, style));
            return Optional.empty();
        }, Style.f_131099_);
        return FormattedCharSequence.m_13722_(parts);
    }

    /** toFlatList: one plain component per styled run */
    default List<Component> m_240407_() {
        List<Component> out = new ArrayList<>();
        m_7451_((style, text) -> {
            if (!text.isEmpty()) out.add(m_237113_(text).m_6270_(style));
            return Optional.empty();
        }, Style.f_131099_);
        return out;
    }
}
