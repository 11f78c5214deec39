// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.LevelWriter (block writes, block breaking and adding entities).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    /** setBlock(pos, state, flags): flags as Block.UPDATE_* (1 neighbours, 2 clients, 16 no shape updates...) */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** setBlock with a recursion budget for shape updates */
    default boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        return m_7731_(pos, state, flags);
    }

    /** removeBlock: replaces the block by its fluid (or air) */
    default boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** destroyBlock(pos, drop) */
    default boolean m_46961_(BlockPos pos, boolean drop) {
        return m_7740_(pos, drop, null, 512);
    }

    /** destroyBlock(pos, drop, entity) */
    default boolean m_46953_(BlockPos pos, boolean drop, Entity entity) {
        return m_7740_(pos, drop, entity, 512);
    }

    /** destroyBlock(pos, drop, entity, recursionLeft) */
    default boolean m_7740_(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        return m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
    }

    /** addFreshEntity */
    default boolean m_7967_(Entity entity) {
        return false;
    }
}
