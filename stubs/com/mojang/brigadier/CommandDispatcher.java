// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.CommandDispatcher.
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
