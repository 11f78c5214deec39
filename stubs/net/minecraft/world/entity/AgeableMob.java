// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.AgeableMob (age kept as a number; negative is a baby).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }
}
