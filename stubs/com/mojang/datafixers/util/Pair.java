// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.datafixers.util.Pair.
package com.mojang.datafixers.util;

public class Pair<T, U> {
}
