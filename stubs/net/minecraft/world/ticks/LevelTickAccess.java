// Stand-in for Minecraft 1.20.1: net.minecraft.world.ticks.LevelTickAccess (scheduled ticks of blocks or fluids).
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public interface LevelTickAccess<T> {
    /** schedule */
    void m_183393_(ScheduledTick<T> tick);

    /** hasScheduledTick */
    boolean m_183582_(BlockPos pos, T type);

    /** An access that keeps nothing. */
    static <T> LevelTickAccess<T> empty() {
        return new LevelTickAccess<>() {
            @Override
            public void m_183393_(ScheduledTick<T> tick) {
            }

            @Override
            public boolean m_183582_(BlockPos pos, T type) {
                return false;
            }
        };
    }
}
