// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.RandomState (per-world generation randomness; here just the seed).
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }

    /** A random source for the position, the same for the same seed and position. */
    public RandomSource randomAt(int x, int y, int z) {
        long h = seed ^ (x * 3129871L) ^ (z * 116129781L) ^ y;
        h = h * h * 42317861L + h * 11L;
        return RandomSource.m_216335_(h);
    }
}
