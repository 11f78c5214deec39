// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.feature.Feature (code that places something into a WorldGenLevel).
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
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

    /** place(config, level, generator, random, origin) */
    public boolean m_225028_(FC config, WorldGenLevel level, ChunkGenerator chunkGenerator, RandomSource random, BlockPos origin) {
        return m_142674_(new FeaturePlaceContext<>(Optional.empty(), level, chunkGenerator, random, origin, config));
    }

    /** setBlock: sets with flags 3 */
    protected void m_5974_(WorldGenLevel level, BlockPos pos, BlockState state) {
        level.m_7731_(pos, state, 3);
    }
}
