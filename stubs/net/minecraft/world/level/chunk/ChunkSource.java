// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkSource (a level's chunks).
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    /** getChunkNow: the chunk when it exists, else null */
    public abstract LevelChunk m_7131_(int chunkX, int chunkZ);
}
