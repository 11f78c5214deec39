// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.storage.ChunkSerializer (reads a chunk from its saved tag; the stand-in keeps no region files).
package net.minecraft.world.level.chunk.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkSerializer {

    /**
     * read: loads the chunk at pos from its saved tag. The stand-in keeps block data in the level
     * itself, so this hands back the level's chunk at pos and reads nothing more from the tag.
     */
    public static ChunkAccess read(ServerLevel level, PoiManager poiManager, ChunkPos pos, CompoundTag chunkTag) {
        return level.m_6325_(pos.f_45578_, pos.f_45579_);
    }
}
