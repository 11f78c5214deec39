// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.RandomState (per-world generation randomness; here just the seed).
package net.minecraft.world.level.levelgen;

public class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }
}
