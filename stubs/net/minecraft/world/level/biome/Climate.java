// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.biome.Climate (climate sampling for biome sources; a plain seeded sampler here).
package net.minecraft.world.level.biome;

public class Climate {
    /** Gives climate values at quart positions; the stand-in's biome sources pick biomes by their own rules. */
    public static class Sampler {
        private final long seed;

        public Sampler() {
            this(0L);
        }

        public Sampler(long seed) {
            this.seed = seed;
        }
    }
}
