// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.feature.Feature (code that places something into a WorldGenLevel).
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Subclasses override m_142674_ (place); the base places nothing. Registered in ForgeRegistries.FEATURES. */
public class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configCodec;

    public Feature(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }

    public Codec<FC> configCodec() {
        return configCodec;
    }

    /** place(context): true when something was placed */
    public boolean m_142674_(FeaturePlaceContext<FC> context) {
        return false;
    }
}
