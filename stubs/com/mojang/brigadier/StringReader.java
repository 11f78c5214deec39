// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.brigadier.StringReader.
package com.mojang.brigadier;

public class StringReader {
}
