// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.FlatLevelSource (a superflat world: the same layers of blocks in every column, no decoration).
package net.minecraft.world.level.levelgen;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** The layers are given bottom first; the lowest lies at bottomY. There is no biome source. */
public class FlatLevelSource extends ChunkGenerator {
    private final int bottomY;
    private final BlockState[] layers;

    public FlatLevelSource(int bottomY, BlockState... layers) {
        super(null);
        this.bottomY = bottomY;
        this.layers = layers;
    }

    /** fillFromNoise: the layers in every column */
    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk) {
        int x0 = chunk.m_7697_().m_45604_(), z0 = chunk.m_7697_().m_45605_();
        for (int y = 0; y < layers.length; y++)
            for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++) chunk.m_6978_(new BlockPos(x0 + x, bottomY + y, z0 + z), layers[y], false);
        return CompletableFuture.completedFuture(chunk);
    }

    /** applyBiomeDecoration: none (a flat world without features) */
    @Override
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
    }
}
