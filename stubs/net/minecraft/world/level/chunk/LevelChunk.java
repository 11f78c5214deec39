// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.LevelChunk (a chunk of a Level: block changes call the blocks' onRemove/onPlace and create, keep and drop block entities).
package net.minecraft.world.level.chunk;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    final Level level;
    /** Whether the level's generator has filled this chunk (ServerLevel with a generator). */
    public boolean generated;
    /** Positions (asLong) of randomly ticking states. */
    final Set<Long> randomTicking = new HashSet<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    /** getLevel */
    public Level m_62953_() {
        return level;
    }

    /**
     * setBlockState: on the server the old state's onRemove runs, then the new state's onPlace;
     * a block entity is made for an EntityBlock state (or kept and given the new state).
     */
    @Override
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        pos = inChunk(pos);
        BlockState old = super.m_6978_(pos, state, isMoving);
        if (old == null) return null;
        long key = pos.m_121878_();
        if (state.m_60823_()) randomTicking.add(key);
        else randomTicking.remove(key);
        Block block = state.m_60734_();
        boolean hadBlockEntity = old.m_155947_();
        if (!level.f_46443_) {
            old.m_60753_(level, pos, state, isMoving);
        } else if (!old.m_60713_(block) && hadBlockEntity) {
            m_8114_(pos);
        }
        if (!m_8055_(pos).m_60713_(block)) return null;
        if (!level.f_46443_) {
            state.m_60696_(level, pos, old, isMoving);
        }
        if (state.m_155947_()) {
            BlockEntity be = m_5685_(pos, EntityCreationType.CHECK);
            if (be == null) {
                be = ((EntityBlock) block).m_142194_(pos.m_7949_(), state);
                if (be != null) m_142170_(be);
            } else {
                be.m_155250_(state);
                level.updateBlockEntityTicker(be);
            }
        }
        return old;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return m_5685_(pos, EntityCreationType.CHECK);
    }

    /** getBlockEntity(pos, creationType): IMMEDIATE makes the block entity when the state has one */
    public BlockEntity m_5685_(BlockPos pos, EntityCreationType type) {
        pos = inChunk(pos);
        BlockEntity be = f_187610_.get(pos.m_121878_());
        if (be != null && be.m_58901_()) {
            f_187610_.remove(pos.m_121878_());
            be = null;
        }
        if (be == null && type == EntityCreationType.IMMEDIATE) {
            BlockState state = m_8055_(pos);
            if (state.m_60734_() instanceof EntityBlock eb) {
                be = eb.m_142194_(pos.m_7949_(), state);
                if (be != null) m_142170_(be);
            }
        }
        return be;
    }

    /** getBlockEntities: block entities by position */
    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : f_187610_.values()) out.put(be.m_58899_(), be);
        return out;
    }

    /** setBlockEntity: kept when the block there has a block entity; a replaced one is removed */
    @Override
    public void m_142169_(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (!m_8055_(pos).m_155947_()) return;
        blockEntity.m_142339_(level);
        blockEntity.m_6339_();
        BlockEntity old = f_187610_.put(pos.m_121878_(), blockEntity);
        if (old != null && old != blockEntity) {
            old.m_7651_();
        }
        m_8092_(true);
    }

    /** addAndRegisterBlockEntity: set, then register its ticker and call onLoad */
    public void m_142170_(BlockEntity blockEntity) {
        m_142169_(blockEntity);
        if (f_187610_.get(blockEntity.m_58899_().m_121878_()) == blockEntity) {
            level.updateBlockEntityTicker(blockEntity);
            blockEntity.onLoad();
        }
    }

    /** removeBlockEntity: marks it removed and drops its ticker */
    @Override
    public void m_8114_(BlockPos pos) {
        pos = inChunk(pos);
        BlockEntity be = f_187610_.remove(pos.m_121878_());
        if (be != null) {
            be.m_7651_();
        }
        level.removeBlockEntityTicker(pos);
        m_8092_(true);
    }

    /** Random-tick candidates (asLong positions). */
    public Set<Long> randomTickingPositions() {
        return randomTicking;
    }

    public enum EntityCreationType {
        IMMEDIATE, QUEUED, CHECK
    }
}
