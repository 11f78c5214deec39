// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.serialization.Codec.
package com.mojang.serialization;

public class Codec<T> {
}
