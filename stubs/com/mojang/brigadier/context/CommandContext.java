// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.context.CommandContext.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
