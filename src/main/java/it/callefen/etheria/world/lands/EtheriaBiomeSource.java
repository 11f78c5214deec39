/*
 * Reads a list of biome holders from a "biomes" field, offers them as the dimension's possible
 * biomes, and picks one per position. The choice depends on height alone: y below 8 asks for the
 * ENIGMA key and anything higher asks for HYDRO. The x, z and sampler arguments are ignored.
 */
package it.callefen.etheria.world.lands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.etheria.registry.FeatureRegistry;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Sorgente di biomi per Etheria Lands.
 */
public class EtheriaBiomeSource extends BiomeSource {
    
    /**
     * The constructor decodes the list and the field getter encodes it back, so the same "biomes"
     * field is both read and written.
     */
    public static final Codec<EtheriaBiomeSource> CODEC = RecordCodecBuilder.create(
        instance -> instance.group(
            Biome.f_47431_.listOf().fieldOf("biomes")
                .forGetter(s -> s.biomes)
        ).apply(instance, EtheriaBiomeSource::new)
    );
    
    private final List<Holder<Biome>> biomes;
    
    public EtheriaBiomeSource(List<Holder<Biome>> biomes) {
        this.biomes = biomes;
    }
    
    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }
    
    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return biomes.stream();
    }
    
    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        // Distribuzione semplice di biomi basata su altezza
        if (y < 8) {
            return getBiomeHolder(FeatureRegistry.ENIGMA);
        } else {
            return getBiomeHolder(FeatureRegistry.HYDRO);
        }
    }
    
    /**
     * Returns the first holder matching the key, or else the list's first entry. Since orElse
     * always evaluates biomes.get(0), an empty list throws on every call.
     */
    private Holder<Biome> getBiomeHolder(ResourceKey<Biome> key) {
        return biomes.stream()
            .filter(holder -> holder.m_203565_(key))
            .findFirst()
            .orElse(biomes.get(0));
    }
}
