// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.monster.ElderGuardian (only its type is checked).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ElderGuardian extends Monster {
    public ElderGuardian(EntityType<? extends ElderGuardian> type, Level level) {
        super(type, level);
    }
}
