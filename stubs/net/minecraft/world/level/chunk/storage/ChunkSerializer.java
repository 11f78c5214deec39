// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.storage.ChunkSerializer.
package net.minecraft.world.level.chunk.storage;

public class ChunkSerializer {
}
