// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.navigation.PathNavigation (no pathfinding: walks straight toward the target position or entity).
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    @Nullable
    private Vec3 targetPos;
    @Nullable
    private Entity targetEntity;
    private float maxDistanceToWaypoint = 0.5F;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Always returns true, whereas the game returns false when it finds no path.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetPos = new Vec3(x, y, z);
        this.f_26497_ = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        this.targetEntity = entity;
        this.targetPos = entity.m_20182_();
        this.f_26497_ = speed;
        return true;
    }

    public boolean m_26571_() { return targetPos == null; }

    public void m_26573_() {
        this.targetPos = null;
        this.targetEntity = null;
    }

    /**
     * Ignores the flag, which the game passes to its node evaluator.
     */
    public void m_7008_(boolean canFloat) {}

    /**
     * Reports every position as stable; the game checks the block below.
     */
    public boolean m_6342_(BlockPos pos) { return true; }

    /** Steers the move control toward the target; done within half a block (or reach of the target entity). */
    public void m_7638_() {
        if (targetPos == null) return;
        if (targetEntity != null) {
            if (targetEntity.m_213877_()) {
                m_26573_();
                return;
            }
            targetPos = targetEntity.m_20182_();
        }
        double reach = Math.max(maxDistanceToWaypoint, f_26494_.m_20205_() / 2.0F);
        Vec3 pos = f_26494_.m_20182_();
        double dx = targetPos.f_82479_ - pos.f_82479_, dz = targetPos.f_82481_ - pos.f_82481_;
        double dy = f_26494_.m_20068_() ? targetPos.f_82480_ - pos.f_82480_ : 0;
        if (dx * dx + dy * dy + dz * dz <= reach * reach) {
            if (targetEntity == null) m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, f_26497_);
    }
}
