// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkAccess (a 16-wide column: block states by position, block entities; air is not stored).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    protected final LevelHeightAccessor f_187611_;
    /** Non-air block states keyed by BlockPos.asLong. */
    protected final Map<Long, BlockState> states = new HashMap<>();
    /** Block entities keyed by BlockPos.asLong, in insertion order. */
    protected final Map<Long, BlockEntity> f_187610_ = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.f_187604_ = pos;
        this.f_187611_ = heightAccessor;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return f_187604_;
    }

    @Override
    public int m_141928_() {
        return f_187611_.m_141928_();
    }

    @Override
    public int m_141937_() {
        return f_187611_.m_141937_();
    }

    /** The position inside this column: x and z are taken modulo 16 (callers may pass local or world coordinates). */
    protected BlockPos inChunk(BlockPos pos) {
        int x = f_187604_.m_45604_() | (pos.m_123341_() & 15);
        int z = f_187604_.m_45605_() | (pos.m_123343_() & 15);
        if (x == pos.m_123341_() && z == pos.m_123343_()) return pos;
        return new BlockPos(x, pos.m_123342_(), z);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = states.get(inChunk(pos).m_121878_());
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }

    /** setBlockState: stores the state; returns the previous one, or null when nothing changed */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        if (m_151570_(pos)) return null;
        long key = inChunk(pos).m_121878_();
        BlockState old = states.get(key);
        if (old == null) old = Blocks.f_50016_.m_49966_();
        if (old == state) return null;
        if (state.m_60795_() && state.m_60713_(Blocks.f_50016_)) states.remove(key);
        else states.put(key, state);
        unsaved = true;
        return old;
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return f_187610_.get(inChunk(pos).m_121878_());
    }

    /** setBlockEntity */
    public void m_142169_(BlockEntity blockEntity) {
        f_187610_.put(blockEntity.m_58899_().m_121878_(), blockEntity);
        unsaved = true;
    }

    /** removeBlockEntity */
    public void m_8114_(BlockPos pos) {
        f_187610_.remove(inChunk(pos).m_121878_());
        unsaved = true;
    }

    /** setUnsaved */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
