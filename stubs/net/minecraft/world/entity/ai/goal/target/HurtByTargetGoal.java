// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal (targets whoever hurt the mob last).
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        if (attacker == null || f_26135_.m_21213_() == timestamp) return false;
        for (Class<?> c : toIgnoreDamage) if (c.isAssignableFrom(attacker.getClass())) return false;
        // Like TargetingConditions: never itself, nor an ally.
        return attacker != f_26135_ && !f_26135_.m_7307_(attacker) && f_26135_.m_6779_(attacker);
    }

    @Override
    public void m_8056_() {
        // Never alerts nearby mobs of the same kind, unlike the game's goal, which can through
        // setAlertOthers.
        f_26135_.m_6710_(f_26135_.m_21188_());
        f_26137_ = f_26135_.m_5448_();
        timestamp = f_26135_.m_21213_();
    }
}
