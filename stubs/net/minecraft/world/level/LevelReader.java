// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.LevelReader (column heights, loaded checks and emptiness tests over block reads).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    /** hasChunk */
    default boolean m_7232_(int chunkX, int chunkZ) {
        return true;
    }

    /** isAreaLoaded (Forge) */
    default boolean isAreaLoaded(BlockPos center, int range) {
        return true;
    }

    /** isClientSide */
    default boolean m_5776_() {
        return false;
    }

    /** getHeight(type, x, z): one above the highest block the heightmap type counts (Types.matches), else the min build height */
    default int m_6924_(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            pos.m_122178_(x, y, z);
            BlockState state = m_8055_(pos);
            if (!state.m_60795_() && type.matches(state)) return y + 1;
        }
        return m_141937_();
    }

    /** getHeightmapPos */
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** noCollision(box): no block with a collision shape inside the box */
    default boolean m_45772_(AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_ - 1.0E-7);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_ - 1.0E-7);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_ - 1.0E-7);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = m_8055_(pos);
                    if (!state.m_60795_() && !state.m_278721_() && !state.m_60812_(this, pos).m_83281_()) return false;
                }
            }
        }
        return true;
    }
}
