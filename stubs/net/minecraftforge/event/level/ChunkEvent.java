// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.level.ChunkEvent (a chunk was loaded or unloaded; ServerLevel posts Load for each new chunk).
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final ChunkAccess chunk;
    private final LevelAccessor level;

    public ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
        this.chunk = chunk;
        this.level = level;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public static class Load extends ChunkEvent {
        private final boolean newChunk;

        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk, chunk instanceof LevelChunk lc ? lc.m_62953_() : null);
            this.newChunk = newChunk;
        }

        /** Whether the chunk was just generated (not read from disk). */
        public boolean isNewChunk() {
            return newChunk;
        }
    }
}
