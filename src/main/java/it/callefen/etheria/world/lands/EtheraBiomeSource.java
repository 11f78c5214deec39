/*
 * Maps block x and z to a biome through a 64-block grid: getBiomeIDFromNoise turns the pair of
 * grid cells into an index from 0 to 6, index 0 yields aero and the rest yield voidBiome. The
 * chunk generator calls the same function for its ground colours.
 */
package it.callefen.etheria.world.lands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

public class EtheraBiomeSource extends BiomeSource {

    public static final Codec<EtheraBiomeSource> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                RegistryOps.m_254866_(Biomes.f_48202_)
            ).apply(instance, EtheraBiomeSource::new)
    );

    private final Holder<Biome> aero;
    private final Holder<Biome> voidBiome;

    /**
     * Both fields get the one holder passed in, so every index returns that same biome.
     */
    public EtheraBiomeSource(Holder<Biome> aero) {
        this.aero = aero;
        this.voidBiome = aero;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return Stream.empty();
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        int biomeId = getBiomeIDFromNoise(x, z);
        return switch (biomeId) {
            case 0 -> this.aero;

            default -> this.voidBiome;
        };
    }

    /**
     * x=100 and z=200 fall in cells 1 and 3; 1^3=2, giving index 2. The shifts bind before the
     * xor, and abs keeps results in 0..6.
     */
    static int getBiomeIDFromNoise(int x, int z) {
        return Math.abs(x >> 6 ^ z >> 6) % 7;
    }
}
