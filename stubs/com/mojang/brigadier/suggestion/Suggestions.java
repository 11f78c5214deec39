// Replacement for Mojang brigadier: com.mojang.brigadier.suggestion.Suggestions (the completions offered for one span of the input).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), new ArrayList<>());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    /** Sorted (case-insensitively) suggestions over the span covering all of them. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(s.getRange().getStart(), start);
            end = Math.max(s.getRange().getEnd(), end);
        }
        StringRange range = new StringRange(start, end);
        Set<Suggestion> texts = new LinkedHashSet<>();
        for (Suggestion s : suggestions) {
            // Every suggestion is widened to the common span.
            String text = s.getText();
            if (s.getRange().getStart() != start || s.getRange().getEnd() != end) {
                String before = command.substring(start, s.getRange().getStart());
                String after = command.substring(s.getRange().getEnd(), end);
                text = before + text + after;
            }
            texts.add(new Suggestion(range, text, s.getTooltip()));
        }
        List<Suggestion> sorted = new ArrayList<>(texts);
        sorted.sort(Suggestion::compareToIgnoreCase);
        return new Suggestions(range, sorted);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestions other && range.equals(other.range) && suggestions.equals(other.suggestions);
    }

    @Override
    public int hashCode() {
        // Brigadier uses Objects.hash(range, suggestions), which is 961 more than this sum; equal
        // objects still get equal hashes.
        return range.hashCode() * 31 + suggestions.hashCode();
    }

    @Override
    public String toString() {
        return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}";
    }
}
