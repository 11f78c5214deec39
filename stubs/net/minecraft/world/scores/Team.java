// Stand-in for Minecraft 1.20.1: net.minecraft.world.scores.Team (a scoreboard team; entities here belong to none).
package net.minecraft.world.scores;

public abstract class Team {
}
