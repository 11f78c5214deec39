// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.biome.Biome (climate, colours and the features a biome decorates chunks with).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.RegistryCodecs;

/**
 * DIRECT_CODEC reads the biome JSON fields the stand-in keeps: has_precipitation, temperature,
 * downfall, effects (fog_color, water_color, water_fog_color, sky_color) and features (one list of
 * placed-feature ids per decoration step).
 */
public class Biome {
    private static final Codec<Effects> EFFECTS_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("fog_color", 0xC0D8FF).forGetter(Effects::fogColor),
            Codec.INT.optionalFieldOf("water_color", 0x3F76E4).forGetter(Effects::waterColor),
            Codec.INT.optionalFieldOf("water_fog_color", 0x050533).forGetter(Effects::waterFogColor),
            Codec.INT.optionalFieldOf("sky_color", 0x78A7FF).forGetter(Effects::skyColor)
    ).apply(i, Effects::new));

    /** DIRECT_CODEC */
    public static final Codec<Biome> f_47429_ = RecordCodecBuilder.create(i -> i.group(
            Codec.BOOL.optionalFieldOf("has_precipitation", true).forGetter(Biome::hasPrecipitation),
            Codec.FLOAT.optionalFieldOf("temperature", 0.5f).forGetter(Biome::getBaseTemperature),
            Codec.FLOAT.optionalFieldOf("downfall", 0.5f).forGetter(Biome::getDownfall),
            EFFECTS_CODEC.optionalFieldOf("effects", Effects.DEFAULT).forGetter(b -> b.effects),
            RegistryCodecs.ID.listOf().listOf().optionalFieldOf("features", List.of()).forGetter(Biome::getFeatures)
    ).apply(i, Biome::new));

    /**
     * CODEC: a biome named by id. An id not registered yet is read from
     * data/<ns>/worldgen/biome/<path>.json and registered, so the holder is bound; an id with no
     * such file (or one that does not read) is an error.
     */
    public static final Codec<Holder<Biome>> f_47431_ = RegistryCodecs.holderById(Registries.f_256952_, Biome::loadFromData);

    public record Effects(int fogColor, int waterColor, int waterFogColor, int skyColor) {
        public static final Effects DEFAULT = new Effects(0xC0D8FF, 0x3F76E4, 0x050533, 0x78A7FF);
    }

    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final Effects effects;
    private final List<List<ResourceLocation>> features;

    public Biome(boolean hasPrecipitation, float temperature, float downfall, Effects effects, List<List<ResourceLocation>> features) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.effects = effects;
        this.features = new ArrayList<>();
        for (List<ResourceLocation> step : features) this.features.add(List.copyOf(step));
    }

    private static Biome loadFromData(ResourceLocation id) {
        return RegistryCodecs.readDataJson("worldgen/biome", id)
                .flatMap(json -> f_47429_.parse(JsonOps.INSTANCE, json).resultOrPartial(error ->
                        LogManager.getLogger().warn("Biome {}: {}", id, error)))
                .orElse(null);
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public float getDownfall() {
        return downfall;
    }

    /** The placed-feature ids per decoration step (index = GenerationStep.Decoration ordinal). */
    public List<List<ResourceLocation>> getFeatures() {
        return features;
    }
}
