// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration (no settings).
package net.minecraft.world.level.levelgen.feature.configurations;

import com.mojang.serialization.Codec;

public class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();
    /** CODEC: reads nothing, gives INSTANCE */
    public static final Codec<NoneFeatureConfiguration> f_67815_ = Codec.unit(() -> INSTANCE);

    @Override
    public String toString() {
        return "NoneFeatureConfiguration";
    }
}
