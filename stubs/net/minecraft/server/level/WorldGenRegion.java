// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.WorldGenRegion (the level as seen while one chunk is generated; reads and writes go to the server level).
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/**
 * Delegates to the server level. Unlike the game's region it is not limited to the chunks around
 * the centre chunk: writes anywhere go to the level.
 */
public class WorldGenRegion implements WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ServerLevel m_6018_() {
        return level;
    }

    public long m_7328_() {
        return level.m_7328_();
    }

    public BlockState m_8055_(BlockPos pos) {
        return level.m_8055_(pos);
    }

    public FluidState m_6425_(BlockPos pos) {
        return level.m_6425_(pos);
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return level.m_7702_(pos);
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return level.m_7731_(pos, state, flags);
    }

    public boolean m_7967_(Entity entity) {
        return level.m_7967_(entity);
    }

    public RandomSource m_213780_() {
        return level.m_213780_();
    }

    public boolean m_7232_(int chunkX, int chunkZ) {
        return level.m_7232_(chunkX, chunkZ);
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        return level.m_6924_(type, x, z);
    }

    public RegistryAccess m_9598_() {
        return level.m_9598_();
    }

    public int m_141937_() {
        return level.m_141937_();
    }

    public int m_151558_() {
        return level.m_151558_();
    }
}
