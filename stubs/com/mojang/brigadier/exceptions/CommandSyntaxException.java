// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.exceptions.CommandSyntaxException.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
