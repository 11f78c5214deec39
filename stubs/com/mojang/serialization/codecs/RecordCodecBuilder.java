// Stand-in for Minecraft 1.20.1 (Mojang library): com.mojang.serialization.codecs.RecordCodecBuilder.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
