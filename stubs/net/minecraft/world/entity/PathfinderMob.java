// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.PathfinderMob.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Nothing here sets the radius, so it stays -1 and no restriction ever applies.
     */
    public boolean m_21536_() { return restrictRadius != -1.0F; }

    public BlockPos m_21534_() { return restrictCenter; }

    public boolean m_21533_() {
        return !m_21536_() || restrictCenter.m_123331_(m_20183_()) < (double) (restrictRadius * restrictRadius);
    }
}
