// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.serialization.OptionalDynamic.
package com.mojang.serialization;

public class OptionalDynamic<T> {
}
