// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.biome.BiomeManager (the biome at a block position, from a noise biome source).
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeManager {
    /** Anything that gives biomes at quart positions. */
    public interface NoiseBiomeSource {
        /** getNoiseBiome at quart coordinates (block >> 2) */
        Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
    }

    private final NoiseBiomeSource noiseBiomeSource;
    private final long biomeZoomSeed;

    public BiomeManager(NoiseBiomeSource noiseBiomeSource, long biomeZoomSeed) {
        this.noiseBiomeSource = noiseBiomeSource;
        this.biomeZoomSeed = biomeZoomSeed;
    }
}
