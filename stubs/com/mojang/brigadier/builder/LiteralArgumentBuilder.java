// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.builder.LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
