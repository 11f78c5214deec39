/*
 * Keeps a per-level map from block position to an integer stage as saved world data. get obtains
 * it from the level's data storage under DATA_NAME, calling load for existing data and the
 * constructor otherwise. addBlock and removeBlock flag the data as changed, and the save method
 * writes each entry back as a packed position and stage pair.
 */
package it.callefen.etheria.world.data;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class EnigmaBlocksData extends SavedData {
    private final Map<BlockPos, Integer> enigmaBlocks = new HashMap<>();

    private static final String DATA_NAME = "enigma_blocks";

    /**
     * Any earlier stage for the position is overwritten, and the result is always true.
     */
    public boolean addBlock(BlockPos pos, int stage) {
        enigmaBlocks.put(pos, stage);
        m_77762_();
        return true;
    }

    /**
     * An untracked position returns false without flagging a save.
     */
    public boolean removeBlock(BlockPos pos) {
        if (enigmaBlocks.remove(pos) != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Scans every entry. Shifting x and z right by 4 gives the chunk coordinate and rounds
     * negatives down, so x = -1 falls in chunk -1 and x = 17 in chunk 1.
     */
    public Map<BlockPos, Integer> getBlocksInChunk(ChunkPos chunkPos) {
        Map<BlockPos, Integer> result = new HashMap<>();
        for (Map.Entry<BlockPos, Integer> entry : enigmaBlocks.entrySet()) {
            BlockPos pos = entry.getKey();
            if ((pos.m_123341_() >> 4) == chunkPos.f_45578_ && (pos.m_123343_() >> 4) == chunkPos.f_45579_) {
                result.put(pos, entry.getValue());
            }
        }
        return result;
    }

    /**
     * Untracked positions read as stage 0.
     */
    public int getStage(BlockPos pos) {
        return enigmaBlocks.getOrDefault(pos, 0);
    }

    /**
     * This is the internal map itself; edits made through it do not flag the data for saving.
     */
    public Map<BlockPos, Integer> getAll() {
        return enigmaBlocks;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<BlockPos, Integer> entry : enigmaBlocks.entrySet()) {
            CompoundTag blockTag = new CompoundTag();
            blockTag.m_128356_("pos", entry.getKey().m_121878_());
            blockTag.m_128405_("stage", entry.getValue());
            list.add(blockTag);
        }
        tag.m_128365_("enigma_blocks", list);
        return tag;
    }

    public static EnigmaBlocksData load(CompoundTag tag) {
        EnigmaBlocksData data = new EnigmaBlocksData();
        // Reads the same list key that the save method writes, with each element a compound
        // holding a packed position and a stage.
        ListTag list = tag.m_128437_("enigma_blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag blockTag = list.m_128728_(i);
            data.enigmaBlocks.put(BlockPos.m_122022_(blockTag.m_128454_("pos")), blockTag.m_128451_("stage"));
        }
        return data;
    }

    public static EnigmaBlocksData get(ServerLevel level) {
        return level.m_8895_().m_164861_(EnigmaBlocksData::load, EnigmaBlocksData::new, DATA_NAME);
    }
}
