// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.level.ChunkWatchEvent (a player starts or stops receiving a chunk).
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.eventbus.api.Event;

public class ChunkWatchEvent extends Event {
    private final ServerLevel level;
    private final ServerPlayer player;
    private final ChunkPos pos;

    public ChunkWatchEvent(ServerPlayer player, ChunkPos pos, ServerLevel level) {
        this.player = player;
        this.pos = pos;
        this.level = level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Watch extends ChunkWatchEvent {
        private final net.minecraft.world.level.chunk.LevelChunk chunk;

        public Watch(ServerPlayer player, net.minecraft.world.level.chunk.LevelChunk chunk, ServerLevel level) {
            super(player, chunk.m_7697_(), level);
            // The chunk is stored, but nothing here returns it. Forge's Watch returns it from
            // getChunk().
            this.chunk = chunk;
        }
    }
}
