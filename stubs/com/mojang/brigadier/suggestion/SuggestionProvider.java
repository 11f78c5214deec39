// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.suggestion.SuggestionProvider.
package com.mojang.brigadier.suggestion;

public class SuggestionProvider<T> {
}
