// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.AgeableMob (age kept as a number; negative is a baby).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    protected int f_146733_;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int m_146764_() { return f_146733_; }

    public void m_146762_(int age) { this.f_146733_ = age; }

    @Override
    public boolean m_6162_() { return f_146733_ < 0; }
}
