// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkAccess.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
