// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkSource (a level's chunks).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public abstract class ChunkSource {
    /** getChunkNow: the chunk when it exists, else null */
    public abstract LevelChunk m_7131_(int chunkX, int chunkZ);

    /** getChunk(x, z, load): the chunk, made when load is true */
    public abstract LevelChunk m_62227_(int chunkX, int chunkZ, boolean load);

    /** getLevel */
    public abstract Level m_7653_();

    /** hasChunk */
    public boolean m_5563_(int chunkX, int chunkZ) {
        return m_7131_(chunkX, chunkZ) != null;
    }

    /** getLoadedChunksCount */
    public abstract int m_6707_();
}
