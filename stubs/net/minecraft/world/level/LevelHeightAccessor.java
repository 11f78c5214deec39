// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.LevelHeightAccessor (the vertical build range; overworld range by default).
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    /** getHeight */
    default int m_141928_() {
        return 384;
    }

    /** getMinBuildHeight */
    default int m_141937_() {
        return -64;
    }

    /** getMaxBuildHeight (exclusive) */
    default int m_151558_() {
        return m_141937_() + m_141928_();
    }

    /** isOutsideBuildHeight */
    default boolean m_151570_(net.minecraft.core.BlockPos pos) {
        return m_151562_(pos.m_123342_());
    }

    /** isOutsideBuildHeight(y) */
    default boolean m_151562_(int y) {
        return y < m_141937_() || y >= m_151558_();
    }
}
