// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkAccess (a 16-wide column: block states by position, block entities; air is not stored).
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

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

    /** getBlockEntitiesPos */
    public Set<BlockPos> m_5928_() {
        return f_187610_.values().stream().map(BlockEntity::m_58899_).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    /** All stored (non-air) states by position. */
    public Map<BlockPos, BlockState> getBlockStates() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        states.forEach((k, v) -> out.put(BlockPos.m_122022_(k), v));
        return Collections.unmodifiableMap(out);
    }

    /** getHeight(type, localOrWorldX, localOrWorldZ): like LevelReader.getHeight inside this column */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        int wx = f_187604_.m_45604_() + (x & 15);
        int wz = f_187604_.m_45605_() + (z & 15);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState state = m_8055_(pos.m_122178_(wx, y, wz));
            if (!state.m_60795_() && type.matches(state)) return y + 1;
        }
        return m_141937_();
    }

    /** setUnsaved */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** isUnsaved */
    public boolean m_6344_() {
        return unsaved;
    }

    /** The block entities of this column. */
    public Collection<BlockEntity> blockEntities() {
        return Collections.unmodifiableCollection(f_187610_.values());
    }
}
