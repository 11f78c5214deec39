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

    /** getGenerator (null when the level was made without one) */
    public ChunkGenerator m_8481_() {
        return generator;
    }
}
