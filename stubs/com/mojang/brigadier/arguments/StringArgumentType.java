// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.arguments.StringArgumentType.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
