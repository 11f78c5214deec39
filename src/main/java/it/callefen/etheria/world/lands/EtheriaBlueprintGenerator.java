/*
 * Fills each chunk with one layer of blocks at y=70 that maps the index from
 * EtheraBiomeSource.getBiomeIDFromNoise: index 0, any other index, and columns touching a
 * different non-zero index each get their own block state. The fill runs as one asynchronous task
 * on the supplied executor and works in world coordinates, so the pattern joins across chunk
 * edges. The height and column queries return fixed values, and the remaining generation hooks are
 * empty.
 */
package it.callefen.etheria.world.lands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public class EtheriaBlueprintGenerator extends ChunkGenerator {

    /**
     * Picked per column in the fill loop: the first for index 0, the second for other indices, the
     * third for border columns, which take priority over both.
     */
    private static final BlockState AERO_COLOR = Blocks.f_50542_.m_49966_();
    private static final BlockState VOID_COLOR = Blocks.f_50497_.m_49966_();
    private static final BlockState BORDER_COLOR = Blocks.f_50543_.m_49966_();

    /**
     * Only the biome source is stored, under the key biome_source; decoding passes it to the
     * constructor and encoding reads it back through the getter on ChunkGenerator.
     */
    public static final Codec<EtheriaBlueprintGenerator> CODEC = RecordCodecBuilder.create(instance ->
        instance.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_)
        ).apply(instance, EtheriaBlueprintGenerator::new)
    );

    public EtheriaBlueprintGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        // The task writes straight into the chunk passed in and completes with that same object
        // once all 16 by 16 columns are set.
        return CompletableFuture.supplyAsync(() -> {
            int chunkX = chunk.m_7697_().f_45578_;
            int chunkZ = chunk.m_7697_().f_45579_;
            // Chunk coordinates times 16 give the corner block; chunkX=-2 gives block -32.
            int initialBlockX = chunkX * 16;
            int initialBlockZ = chunkZ * 16;

            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int wX = initialBlockX + x;
                    int wZ = initialBlockZ + z;
                    int myIndex = EtheraBiomeSource.getBiomeIDFromNoise(wX, wZ);
                    boolean isBorder = false;

                    // A column is a border when a neighbour belongs to a different non-zero biome
                    if (myIndex != 0) {
                        // Only the four axis neighbours count, and a neighbour with index 0 never
                        // marks a border. Example: wX=63 with wZ=130 is cells 0 and 2, index 2;
                        // its neighbour wX=64 is cells 1 and 2, index 3, so the column becomes a
                        // border.
                        int nX = EtheraBiomeSource.getBiomeIDFromNoise(wX + 1, wZ);
                        int nZ = EtheraBiomeSource.getBiomeIDFromNoise(wX, wZ + 1);

                        int pX = EtheraBiomeSource.getBiomeIDFromNoise(wX - 1, wZ);
                        int pZ = EtheraBiomeSource.getBiomeIDFromNoise(wX, wZ - 1);

                        if ((nX != 0 && nX != myIndex) || (nZ != 0 && nZ != myIndex) || (pX != 0 && pX != myIndex) || (pZ != 0 && pZ != myIndex)) {
                            isBorder = true;
                        }
                    }

                    BlockState surface;
                    if (isBorder) {
                        surface = BORDER_COLOR;
                    } else if (myIndex == 0) {
                        surface = AERO_COLOR;
                    } else {
                        surface = VOID_COLOR;
                    }

                    // Local x and z run 0..15. The single layer sits at y=70, one below the height the
                    // heightmap query reports.
                    chunk.m_6978_(pos.m_122178_(x, 70, z), surface, false);
                }
            }
            return chunk;
        }, executor);
    }

    @Override
    public int m_6331_() { return 384; }

    @Override
    public int m_6337_() { return 63; }

    @Override
    public int m_142062_() { return -64; }

    /**
     * This returns 71 for every column and heightmap type, one above the only layer placed.
     */
    @Override
    public int m_214096_(int x, int z, Heightmap.Types heightmapType, LevelHeightAccessor level, RandomState random) { return 71; }

    /**
     * The column is empty for every x and z, so it carries none of the layer written at y=70.
     */
    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        return new NoiseColumn(0, new BlockState[0]);
    }

    /**
     * This and the three overrides below do nothing, so the chunk holds only the layer written by
     * the fill task.
     */
    @Override
    public void m_213600_(List<String> strings, RandomState random, BlockPos pos) {}

    @Override public void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {}
    @Override public void m_214194_(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk) {}
    @Override public void m_6929_(WorldGenRegion region) {}
}
