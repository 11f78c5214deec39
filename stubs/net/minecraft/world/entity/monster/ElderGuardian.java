// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.monster.ElderGuardian.
package net.minecraft.world.entity.monster;

public class ElderGuardian {
}
