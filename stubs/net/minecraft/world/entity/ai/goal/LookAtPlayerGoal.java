// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.goal.LookAtPlayerGoal (looks at the nearest entity of a class within range).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    @Nullable
    protected Entity f_25513_;
    protected final float f_25514_;
    protected final float f_25516_;
    protected final Class<? extends LivingEntity> f_25517_;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.f_25512_ = mob;
        this.f_25517_ = lookAtType;
        this.f_25514_ = lookDistance;
        this.f_25516_ = probability;
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Ignores the mob's current attack target, which the game's goal looks at first when there
        // is one.
        if (f_25512_.m_217043_().m_188501_() >= f_25516_) return false;
        f_25513_ = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : f_25512_.m_9236_().m_45976_(f_25517_, f_25512_.m_20191_().m_82377_(f_25514_, 3.0D, f_25514_))) {
            if (e == f_25512_ || !e.m_6084_()) continue;
            double d = f_25512_.m_20280_(e);
            if (d < best && d <= f_25514_ * f_25514_) {
                best = d;
                f_25513_ = e;
            }
        }
        return f_25513_ != null;
    }

    @Override
    public boolean m_8045_() {
        return f_25513_ != null && f_25513_.m_6084_() && f_25512_.m_20280_(f_25513_) <= f_25514_ * f_25514_ && lookTime > 0;
    }

    @Override
    public void m_8056_() { lookTime = m_183277_(40 + f_25512_.m_217043_().m_188503_(40)); }

    @Override
    public void m_8041_() { f_25513_ = null; }

    @Override
    public void m_8037_() {
        if (f_25513_ != null && f_25513_.m_6084_()) {
            f_25512_.m_21563_().m_24946_(f_25513_.m_20185_(), f_25513_.m_20188_(), f_25513_.m_20189_());
            --lookTime;
        }
    }
}
