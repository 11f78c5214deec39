// Stand-in for Minecraft 1.20.1: net.minecraft.world.BossEvent.
package net.minecraft.world;

public class BossEvent {
}
