// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.biome.BiomeSource (gives the biome at each quart position).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraftforge.registries.RegistryManager;

/**
 * Coordinates of m_203407_ are quart positions (block >> 2). CODEC reads {"type": "<id of a codec in
 * worldgen/biome_source>", ...fields of that codec}.
 */
public abstract class BiomeSource implements BiomeManager.NoiseBiomeSource {
    /** CODEC */
    public static final Codec<BiomeSource> f_47888_ = RegistryCodecs.ID.<Codec<? extends BiomeSource>>comapFlatMap(
            id -> {
                Codec<? extends BiomeSource> codec = RegistryManager.get(Registries.f_256826_).getValue(id);
                return codec == null ? DataResult.error(() -> "Unknown biome source type: " + id) : DataResult.success(codec);
            },
            codec -> RegistryManager.get(Registries.f_256826_).getKey(codec)
    ).dispatch(BiomeSource::m_5820_, codec -> codec);

    protected BiomeSource() {
    }

    /** codec: the registered codec that writes this source */
    protected Codec<? extends BiomeSource> m_5820_() {
        return null;
    }

    /** collectPossibleBiomes */
    protected Stream<Holder<Biome>> m_274359_() {
        return Stream.empty();
    }

    /** getNoiseBiome at quart coordinates */
    @Override
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);

    /** The biome at a block position. */
    public Holder<Biome> getBiomeAtBlock(int x, int y, int z) {
        return m_203407_(x >> 2, y >> 2, z >> 2, new Climate.Sampler());
    }
}
