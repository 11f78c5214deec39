package it.callefen.etheria.world.feature;

import com.mojang.serialization.Codec;

import it.callefen.etheria.registry.BlockRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Places one ether source on the surface above the feature's origin column. It needs open air at
 * the spot and a solid, dry block under it; otherwise nothing is placed.
 */
public class EtherSourceFeature extends Feature<NoneFeatureConfiguration> {

    public EtherSourceFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();

        // First air block above the highest non-air block of the column.
        int surfaceY = level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, origin.m_123341_(), origin.m_123343_());
        BlockPos pos = new BlockPos(origin.m_123341_(), surfaceY, origin.m_123343_());
        BlockState ground = level.m_8055_(pos.m_7495_());

        if (!level.m_8055_(pos).m_60795_()) return false;
        if (!ground.m_280296_() || !ground.m_60819_().m_76178_()) return false;

        // Flag 2 sends the change to clients without neighbour updates, as in other features.
        level.m_7731_(pos, BlockRegistry.ETHER_SOURCE.get().m_49966_(), 2);
        return true;
    }
}
