// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkGenerator (fills, surfaces and decorates chunks; finds structures).
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.registries.RegistryManager;

/**
 * The generation steps a chunk goes through are m_213974_ (fill), m_214194_ (surface) and m_213609_
 * (decoration); generateChunk runs them in that order. CODEC reads {"type": "<id of a codec in
 * worldgen/chunk_generator>", ...fields of that codec}.
 */
public abstract class ChunkGenerator {
    /** CODEC */
    public static final Codec<ChunkGenerator> f_62136_ = RegistryCodecs.ID.<Codec<? extends ChunkGenerator>>comapFlatMap(
            id -> {
                Codec<? extends ChunkGenerator> codec = RegistryManager.get(Registries.f_256783_).getValue(id);
                return codec == null ? DataResult.error(() -> "Unknown chunk generator type: " + id) : DataResult.success(codec);
            },
            codec -> RegistryManager.get(Registries.f_256783_).getKey(codec)
    ).dispatch(ChunkGenerator::m_6909_, codec -> codec);

    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    /** codec: the registered codec that writes this generator */
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return null;
    }

    /** getBiomeSource */
    public BiomeSource m_62218_() {
        return biomeSource;
    }

    /** fillFromNoise: fills the chunk's blocks; the base leaves it as it is */
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structureManager, ChunkAccess chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    /** buildSurface */
    public void m_214194_(WorldGenRegion region, StructureManager structureManager, RandomState random, ChunkAccess chunk) {
    }

    /** applyCarvers */
    public void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager,
                          ChunkAccess chunk, GenerationStep.Carving step) {
    }

    /** spawnOriginalMobs */
    public void m_6929_(WorldGenRegion region) {
    }

    /**
     * applyBiomeDecoration: places the features of the biome at the chunk's centre, step by step,
     * each once at the chunk's corner on the MOTION_BLOCKING surface (placement modifiers are not
     * modelled), with a random seeded from the world seed and the chunk position.
     */
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structureManager) {
        ChunkPos pos = chunk.m_7697_();
        int x = pos.m_45604_();
        int z = pos.m_45605_();
        Holder<Biome> biome = biomeSource.getBiomeAtBlock(x + 8, m_6337_(), z + 8);
        if (biome == null || !biome.m_203633_()) return;
        List<List<ResourceLocation>> steps = biome.m_203334_().getFeatures();
        for (int step = 0; step < steps.size(); step++) {
            int index = 0;
            for (ResourceLocation id : steps.get(step)) {
                ConfiguredFeature<?, ?> feature = ConfiguredFeature.resolve(id).orElse(null);
                if (feature == null) continue;
                RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ pos.m_45588_() ^ ((long) step << 48) ^ ((long) index++ << 40));
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
                feature.m_224953_(level, this, random, new BlockPos(x, y, z));
            }
        }
    }

    /** getGenDepth */
    public int m_6331_() {
        return 384;
    }

    /** getSeaLevel */
    public int m_6337_() {
        return 63;
    }

    /** getMinY */
    public int m_142062_() {
        return -64;
    }

    /** getBaseHeight */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return m_6337_();
    }

    /** getBaseColumn */
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        return new NoiseColumn(m_142062_(), new BlockState[0]);
    }

    /** addDebugScreenInfo */
    public void m_213600_(List<String> info, RandomState random, BlockPos pos) {
    }

    /**
     * findNearestMapStructure: among the level's structure starts of the given structures, the one
     * nearest to pos (horizontally) within searchRadius chunks; null when none.
     */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        StructureManager manager = level.m_215010_();
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDistance = Double.MAX_VALUE;
        double maxDistance = (searchRadius * 16.0) * (searchRadius * 16.0) * 2.0;
        for (Holder<Structure> holder : structures) {
            if (!holder.m_203633_()) continue;
            for (StructureStart start : manager.startsForStructure(holder.m_203334_())) {
                if (skipKnownStructures && start.getReferences() > 0) continue;
                BlockPos center = start.m_73601_().m_162394_();
                double dx = center.m_123341_() - pos.m_123341_();
                double dz = center.m_123343_() - pos.m_123343_();
                double distance = dx * dx + dz * dz;
                if (distance <= maxDistance && distance < bestDistance) {
                    bestDistance = distance;
                    best = Pair.of(center, holder);
                }
            }
        }
        return best;
    }

    /**
     * Generates the chunk in the level: fill (run on the calling thread), surface, then
     * decoration, all through a WorldGenRegion over the level.
     */
    public void generateChunk(ServerLevel level, ChunkAccess chunk) {
        RandomState random = new RandomState(level.m_7328_());
        StructureManager structures = level.m_215010_();
        m_213974_(Runnable::run, Blender.empty(), random, structures, chunk).join();
        WorldGenRegion region = new WorldGenRegion(level, chunk);
        m_214194_(region, structures, random, chunk);
        m_213679_(region, level.m_7328_(), random, new BiomeManager(biomeSource, level.m_7328_()), structures, chunk, GenerationStep.Carving.AIR);
        m_213609_(region, chunk, structures);
        m_6929_(region);
    }
}
