// Stand-in for Minecraft 1.20.1: net.minecraft.commands.SharedSuggestionProvider (a command source as seen by suggestions, and the suggestion helpers).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    /** hasPermission */
    boolean m_6761_(int level);

    /**
     * True when the typed text starts the candidate, or starts one of its parts after a '_', '.',
     * ':', '/' or '-' (so "gol" matches "golden" and "gold" matches "etheria:golden_x"... by part).
     */
    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); i++) {
            int next = -1;
            for (char separator : new char[]{'_', '.', ':', '/', '-'}) {
                int at = candidate.indexOf(separator, i);
                if (at >= 0 && (next < 0 || at < next)) next = at;
            }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }

    /** suggest(Iterable): the candidates the typed text matches. */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (matchesSubStr(remaining, candidate.toLowerCase(Locale.ROOT))) {
                builder.suggest(candidate);
            }
        }
        return builder.buildFuture();
    }

    /** suggest(Stream) */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        return m_82970_(candidates::iterator, builder);
    }

    /** suggest(String[]) */
    static CompletableFuture<Suggestions> m_82967_(String[] candidates, SuggestionsBuilder builder) {
        return m_82970_(Arrays.asList(candidates), builder);
    }
}
