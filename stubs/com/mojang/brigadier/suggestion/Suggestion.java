// Replacement for Mojang brigadier: com.mojang.brigadier.suggestion.Suggestion (one completion: the text that replaces a span of the input).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    @Override
    public int compareTo(Suggestion o) {
        return text.compareTo(o.text);
    }

    public int compareToIgnoreCase(Suggestion b) {
        return text.compareToIgnoreCase(b.text);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Suggestion other)) return false;
        return range.equals(other.range) && text.equals(other.text) && Objects.equals(tooltip, other.tooltip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text, tooltip);
    }

    @Override
    public String toString() {
        // Brigadier's Suggestion.toString also prints the tooltip; this one leaves it out.
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}
