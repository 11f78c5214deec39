// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.goal.RandomStrollGoal (now and then walks to a random spot nearby).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob f_25725_;
    protected double f_25726_;
    protected double f_25727_;
    protected double f_25728_;
    protected final double f_25729_;
    protected int f_25730_;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this(mob, speed, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speed, int interval) {
        this.f_25725_ = mob;
        this.f_25729_ = speed;
        this.f_25730_ = interval;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // The game also refuses when the mob is ridden or has gone long without action; this stub
        // skips both.
        if (f_25725_.m_217043_().m_188503_(m_186073_(f_25730_)) != 0) return false;
        Vec3 pos = m_7037_();
        if (pos == null) return false;
        f_25726_ = pos.f_82479_;
        f_25727_ = pos.f_82480_;
        f_25728_ = pos.f_82481_;
        return true;
    }

    /** A random spot up to 10 blocks away horizontally and 7 vertically. */
    @Nullable
    protected Vec3 m_7037_() {
        // Takes any offset as it is; the game's search checks that the spot can be walked to.
        var r = f_25725_.m_217043_();
        return f_25725_.m_20182_().m_82520_(r.m_188503_(21) - 10, r.m_188503_(15) - 7, r.m_188503_(21) - 10);
    }

    @Override
    public boolean m_8045_() { return !f_25725_.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() { f_25725_.m_21573_().m_26519_(f_25726_, f_25727_, f_25728_, f_25729_); }

    @Override
    public void m_8041_() { f_25725_.m_21573_().m_26573_(); }
}
