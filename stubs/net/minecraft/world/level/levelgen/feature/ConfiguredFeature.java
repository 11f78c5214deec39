// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.feature.ConfiguredFeature (a feature with its settings, kept in the worldgen/configured_feature registry).
package net.minecraft.world.level.levelgen.feature;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

public record ConfiguredFeature<FC extends FeatureConfiguration, F extends Feature<FC>>(F feature, FC config) {
    /** {"type": "<feature id>", "config": {...}}: the feature from ForgeRegistries.FEATURES, the config through its codec. */
    public static final Codec<ConfiguredFeature<?, ?>> DIRECT_CODEC = RegistryCodecs.ID.<Feature<?>>comapFlatMap(
            id -> {
                Feature<?> feature = ForgeRegistries.FEATURES.getValue(id);
                return feature == null ? DataResult.error(() -> "Unknown feature: " + id) : DataResult.success(feature);
            },
            feature -> ForgeRegistries.FEATURES.getKey(feature)
    ).<ConfiguredFeature<?, ?>>dispatch("type", ConfiguredFeature::feature, ConfiguredFeature::codecFor);

    /** A configured feature named by id: registered, or read from data/<ns>/worldgen/configured_feature/<path>.json. */
    public static final Codec<Holder<ConfiguredFeature<?, ?>>> CODEC = RegistryCodecs.holderById(Registries.f_256911_,
            id -> RegistryCodecs.readDataJson("worldgen/configured_feature", id)
                    .flatMap(json -> DIRECT_CODEC.parse(JsonOps.INSTANCE, json).result())
                    .orElse(null));

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Codec<? extends ConfiguredFeature<?, ?>> codecFor(Feature<?> feature) {
        Codec configCodec = feature.configCodec();
        return configCodec.fieldOf("config").xmap(config -> new ConfiguredFeature(feature, (FeatureConfiguration) config),
                configured -> ((ConfiguredFeature) configured).config()).codec();
    }

    /**
     * The configured feature of the placed feature a biome lists under id: the "feature" of
     * data/<ns>/worldgen/placed_feature/<path>.json (an id or an inline feature); empty when there
     * is no such file. Placement modifiers are ignored.
     */
    public static Optional<ConfiguredFeature<?, ?>> resolve(ResourceLocation id) {
        Optional<JsonElement> placed = RegistryCodecs.readDataJson("worldgen/placed_feature", id);
        if (placed.isPresent() && placed.get().isJsonObject() && placed.get().getAsJsonObject().has("feature")) {
            JsonElement feature = placed.get().getAsJsonObject().get("feature");
            if (feature.isJsonPrimitive()) {
                return CODEC.parse(JsonOps.INSTANCE, feature).result().filter(Holder::m_203633_).map(Holder::m_203334_);
            }
            return DIRECT_CODEC.parse(JsonOps.INSTANCE, feature).result();
        }
        return Optional.empty();
    }

    /** place: runs the feature with this configuration at the position */
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        return feature.m_142674_(new FeaturePlaceContext<>(Optional.of(this), level, chunkGenerator, random, origin, config));
    }

    @Override
    public String toString() {
        return "Configured: " + feature + ": " + config;
    }
}
