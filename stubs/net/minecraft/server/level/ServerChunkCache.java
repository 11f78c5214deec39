// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerChunkCache (the server level's chunks and its chunk generator).
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final ChunkGenerator generator;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    @Override
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.getChunkIfExists(chunkX, chunkZ);
    }

    @Override
    public LevelChunk m_62227_(int chunkX, int chunkZ, boolean load) {
        return load ? level.m_6325_(chunkX, chunkZ) : level.getChunkIfExists(chunkX, chunkZ);
    }

    @Override
    public ServerLevel m_7653_() {
        return level;
    }

    /** getGenerator (null when the level was made without one) */
    public ChunkGenerator m_8481_() {
        return generator;
    }

    @Override
    public int m_6707_() {
        return level.loadedChunks().size();
    }
}
