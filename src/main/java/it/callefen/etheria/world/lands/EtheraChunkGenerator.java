package it.callefen.etheria.world.lands;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.jetbrains.annotations.NotNull;

public class EtheraChunkGenerator extends ChunkGenerator {
	
	/**
	 * Only the biome source is serialized; the terrain shape is fixed in code.
	 */
	public static final Codec<EtheraChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> 
			instance.group(BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_))
			.apply(instance, EtheraChunkGenerator::new));
	
	public EtheraChunkGenerator(BiomeSource biomeSource) {
		super(biomeSource);
	}
	
	@Override
	protected Codec<? extends ChunkGenerator> m_6909_(){
		return CODEC;
	}
	
	/**
	 * weight is read only by createPlacement; injectCenteredPredefinedStructure ignores it.
	 */
	public static class SurfaceStructureData {
		public final ResourceLocation template;
		public final int weight;
		
		public SurfaceStructureData(String path, int weight) {
			this.template = new ResourceLocation("etheria", path);
			this.weight = weight;
		}
	}
	
	public static class FixedStructureData {
	    public final ResourceLocation template;
	    public final BlockPos position;
	    /**
	     * Widened by 15 in isInsideEtheriaStructure.
	     */
	    public final int exclusionRadius;
	    public final boolean isCave; // Flag for subterranean placement
	    
	    public FixedStructureData(String path, BlockPos position, int exclusionRadius, boolean isCave) {
	        this.template = new ResourceLocation("etheria", path);
	        this.position = position;
	        this.exclusionRadius = exclusionRadius;
	        this.isCave = isCave;
	    }
	}
	
	public static final List<SurfaceStructureData> SURFACE_MAIN_STRUCTURES = List.of(
		new SurfaceStructureData("hydro/ruin_0", 32),
		new SurfaceStructureData("hydro/ruin_1", 33),
		new SurfaceStructureData("hydro/ruin_4", 33),
		new SurfaceStructureData("hydro/ruin_5", 34),
		new SurfaceStructureData("hydro/ruin_8", 34),
		new SurfaceStructureData("hydro/ruin_9", 34)
	);
	
	public static final List<SurfaceStructureData> SURFACE_FILLER_STRUCTURES = List.of(
	    	new SurfaceStructureData("hydro/ruin_2", 29),
	        new SurfaceStructureData("hydro/ruin_3", 29),
	    	new SurfaceStructureData("hydro/ruin_6", 30),
	        new SurfaceStructureData("hydro/ruin_7", 30)
	);
	
	public static final List<SurfaceStructureData> CAVE_STRUCTURES = List.of(
		new SurfaceStructureData("enigma/ruin_1", 35),
		new SurfaceStructureData("enigma/ruin_2", 40),
		new SurfaceStructureData("enigma/ruin_3", 40),
		new SurfaceStructureData("enigma/ruin_4", 37),
		new SurfaceStructureData("enigma/ruin_5", 37),
		new SurfaceStructureData("enigma/ruin_6", 40)
	);
	
	public static final List<SurfaceStructureData> CAVE_FILLER_STRUCTURES = List.of(
		new SurfaceStructureData("enigma/ruin_11", 35),
		new SurfaceStructureData("enigma/ruin_12", 35),
		new SurfaceStructureData("enigma/ruin_13", 35),
		new SurfaceStructureData("enigma/ruin_14", 34)
	);
	
	public static final List<FixedStructureData> FIXED_LOCATIONS = List.of(
	    new FixedStructureData("enigma/breach_heart_1", new BlockPos(-30, 73, -91), 24, false),
	    new FixedStructureData("enigma/breach_heart_2", new BlockPos(-107, 74, -26), 24, false),
	    new FixedStructureData("enigma/breach_heart_3", new BlockPos(89, 69, -24), 24, false),
		new FixedStructureData("hydro/altar_of_adaptation", new BlockPos(2, 68, -77), 24, false),
	    new FixedStructureData("enigma/arc_seal", new BlockPos(-41, -51, -113), 21, true)
	);

	/**
	 * Placements are cached by position, so order does not matter. Each origin must be within 96
	 * blocks of a chunk to be placed there.
	 */
	public static final List<BlockPos> LARGE_STRUCTURE_POSITIONS = List.of(
		new BlockPos(86, 77, 21),
		new BlockPos(124, 84, 47),
		new BlockPos(133, 94, 90),
		new BlockPos(34, 95, 102),
		new BlockPos(3, 99, 117),
		new BlockPos(-29, 95, 107),
		new BlockPos(-58, 92, 139),
		new BlockPos(-82, 87, 182),
		new BlockPos(-22, 80, 176),
		new BlockPos(44, 80, 173),
		new BlockPos(70, 91, 122),
		new BlockPos(103, 90, 161),
		new BlockPos(-102, 82, 152),
		new BlockPos(-124, 98, 79),
		new BlockPos(-126, 85, 38),
		new BlockPos(-89, 77, 28),
		new BlockPos(-108, 78, -57),
		new BlockPos(-58, 69, -3),
		new BlockPos(6, 78, -114),
		new BlockPos(-63, 75, -117),
		new BlockPos(41, 70, -83),
		new BlockPos(114, 74, 10),
		new BlockPos(69, 87, 157)
	);

	public static final List<BlockPos> SMALL_STRUCTURE_POSITIONS = List.of(
		new BlockPos(1, 92, 89),
		new BlockPos(-51, 69, 24),
		new BlockPos(-108, 79, 18),
		new BlockPos(-138, 80, 6),
		new BlockPos(-125, 79, -34),
		new BlockPos(-58, 71, -31),
		new BlockPos(-97, 82, 54),
		new BlockPos(-139, 90, 59),
		new BlockPos(-57, 94, 105),
		new BlockPos(95, 93, 135),
		new BlockPos(75, 85, 181),
		new BlockPos(-5, 75, 201),
		new BlockPos(93, 82, 54),
		new BlockPos(139, 88, 66),
		new BlockPos(115, 69, -14),
		new BlockPos(56, 70, 13),
		new BlockPos(80, 68, -52),
		new BlockPos(-30, 78, -128),
		new BlockPos(-83, 73, -44),
		new BlockPos(30, 75, -109)
	);

	/**
	 * List index plus 200 (300 for the small list) picks the template, so reordering or inserting
	 * entries changes which template lands where.
	 */
	public static final List<BlockPos> LARGE_CAVE_STRUCTURE_POSITIONS = List.of(
		new BlockPos(18, -31, -205),
		new BlockPos(146, -30, -168),
		new BlockPos(204, -27, -150),
		new BlockPos(218, -28, -66),
		new BlockPos(188, -29, -1),
		new BlockPos(183, -38, 75),
		new BlockPos(104, -35, 77),
		new BlockPos(109, -31, 181),
		new BlockPos(50, -31, 280),
		new BlockPos(-50, -30, 241),
		new BlockPos(-98, -35, 245),
		new BlockPos(-154, -25, 195),
		new BlockPos(-203, -29, 159),
		new BlockPos(-252, -27, 124),
		new BlockPos(-250, -26, 4),
		new BlockPos(-248, -36, -51),
		new BlockPos(-195, -31, -82),
		new BlockPos(-168, -34, -121),
		new BlockPos(-142, -26, -218),
		new BlockPos(-102, -22, -255),
		new BlockPos(-42, -36, -204),
		new BlockPos(-51, -33, -150),
		new BlockPos(-93, -35, -98),
		new BlockPos(-79, -38, 1),
		new BlockPos(-29, -39, 12),
		new BlockPos(63, -31, 13),
		new BlockPos(118, -36, 13),
		new BlockPos(115, -34, -73),
		new BlockPos(49, -32, -115),
		new BlockPos(4, -35, -153),
		new BlockPos(27, -40, -60),
		new BlockPos(98, -23, 249),
		new BlockPos(-25, -19, 313),
		new BlockPos(-14, -26, 201),
		new BlockPos(-168, -26, 129),
		new BlockPos(-243, -18, -133),
		new BlockPos(197, -31, -184),
		new BlockPos(57, -30, 107),
		new BlockPos(49, -25, 165),
		new BlockPos(-9, -29, 124),
		new BlockPos(-99, -25, 148),
		new BlockPos(-89, -34, -44),
		new BlockPos(3, -40, -12),
		new BlockPos(101, -33, -125),
		new BlockPos(-133, -38, -39),
		new BlockPos(-157, -34, 19),
		new BlockPos(-93, -32, 52),
		new BlockPos(-46, -27, 96),
		new BlockPos(104, -27, -196),
		new BlockPos(-211, -32, -39),
		new BlockPos(-227, -26, 81),
		new BlockPos(-110, -35, 198)
	);

	public static final List<BlockPos> SMALL_CAVE_STRUCTURE_POSITIONS = List.of(
		new BlockPos(-54, -14, -284),
		new BlockPos(52, -16, 342),
		new BlockPos(41, -28, 302),
		new BlockPos(3, -27, 271),
		new BlockPos(-55, -29, 284),
		new BlockPos(-127, -34, 223),
		new BlockPos(-187, -25, 230),
		new BlockPos(-225, -27, 145),
		new BlockPos(-199, -23, 102),
		new BlockPos(-268, -25, 73),
		new BlockPos(-290, -27, 17),
		new BlockPos(-273, -16, -103),
		new BlockPos(-96, -17, -284),
		new BlockPos(0, -31, -253),
		new BlockPos(43, -29, -181),
		new BlockPos(99, -34, -245),
		new BlockPos(149, -26, -214),
		new BlockPos(178, -27, -150),
		new BlockPos(273, -23, -65),
		new BlockPos(146, -38, 196),
		new BlockPos(43, -20, 215),
		new BlockPos(-6, -24, 152),
		new BlockPos(-129, -26, 98),
		new BlockPos(16, -28, 85),
		new BlockPos(-49, -37, 21),
		new BlockPos(-204, -34, 40),
		new BlockPos(96, -32, 29),
		new BlockPos(102, -36, -43),
		new BlockPos(35, -36, -151),
		new BlockPos(-166, -29, 51),
		new BlockPos(147, -42, 44),
		new BlockPos(173, -34, -28),
		new BlockPos(-38, -40, -18),
		new BlockPos(-61, -39, -78),
		new BlockPos(2, -38, -120),
		new BlockPos(32, -33, -102)
	);
	
	/**
	 * Rock by depth, with wavy band edges.
	 */
	private BlockState getRockState(int x, int y, int z, double distanceToCenter) {
	    if (y < 28) {
	        // Below y 28, a two-rock mix chosen by noise, with y stretched by 1.5.
	        double abyssNoiseValue = EtheriaWorldUtils.fbm3D(x, y * 1.5, z, 2, 0.05);
	        return abyssNoiseValue > 0.3 ? Blocks.f_50730_.m_49966_() : Blocks.f_152550_.m_49966_();
	    }
	    
	    double noiseValue = EtheriaWorldUtils.fbm3D(x, y * 2.0, z, 2, 0.1);
	    // Noise times 2 shifts every band boundary per block.
	    double fuzzedY = y + noiseValue * 2.0;
	    
	    if (fuzzedY <= 32.0) return Blocks.f_152550_.m_49966_(); 
	    // Dither bands where the share of the upper rock rises linearly across 3 blocks. Example:
	    // fuzzedY 33.5 gives threshold 0.5.
	    if (fuzzedY <= 35.0) return EtheriaWorldUtils.hash3D(x, y, z) < (fuzzedY - 32.0) / 3.0 ? Blocks.f_152496_.m_49966_() : Blocks.f_152550_.m_49966_(); 
	    if (fuzzedY <= 38.0) return EtheriaWorldUtils.hash3D(x, y, z) < (fuzzedY - 35.0) / 3.0 ? Blocks.f_50122_.m_49966_() : Blocks.f_152496_.m_49966_(); 
	    if (fuzzedY <= 50.0) return Blocks.f_50122_.m_49966_(); 
	    
	    // The x + 100 offset stops this choice from following the dither hash at the same block.
	    BlockState upperRockState = EtheriaWorldUtils.hash3D(x + 100, y, z) > 0.5 ? Blocks.f_50228_.m_49966_() : Blocks.f_152497_.m_49966_();
	    
	    // Within 55 blocks of the center the upper rock is always f_50069_.
	    if (distanceToCenter < 55.0) {
	        upperRockState = Blocks.f_50069_.m_49966_();
	    }
	    
	    if (fuzzedY <= 55.0) {
	        return EtheriaWorldUtils.hash3D(x, y, z) < (fuzzedY - 50.0) / 5.0 ? upperRockState : Blocks.f_50122_.m_49966_(); 
	    }
	    return upperRockState;
	}
	
	@Override
	public void m_213609_(@NotNull WorldGenLevel level, @NotNull ChunkAccess chunk, @NotNull StructureManager structureManager) {
	    super.m_213609_(level, chunk, structureManager);
	    
	    RandomSource randomSource = level.m_213780_();
	    BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
	    int chunkWorldX = chunk.m_7697_().f_45578_ * 16;
	    int chunkWorldZ = chunk.m_7697_().f_45579_ * 16;
	    
	    trySpawnStructures(level, chunk, randomSource);
	    decorateSprings(level, chunkWorldX, chunkWorldZ, randomSource);
	    decorateSurface(level, chunkWorldX, chunkWorldZ, randomSource);
	    
	    // River Lilies
	    for (int i = 0; i < 3; i++) {
	        int randomOffsetX = randomSource.m_188503_(16);
	        int randomOffsetZ = randomSource.m_188503_(16);
	        
	        int worldX = chunkWorldX + randomOffsetX;
	        int worldZ = chunkWorldZ + randomOffsetZ;
	        
	        EtheriaWorldUtils.TerrainData terrainData = EtheriaWorldUtils.getTerrainData(worldX, worldZ);
	        if (terrainData.isRiver()) {
	            int surfaceY = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, worldX, worldZ) - 1;
	            mutablePos.m_122178_(worldX, surfaceY, worldZ);
	            BlockPos surfacePos = mutablePos.m_7494_();
	            
	            // The surface block must be f_49990_ whose fluid passes m_76170_, with air above.
	            if (level.m_8055_(mutablePos).m_60713_(Blocks.f_49990_) && level.m_6425_(mutablePos).m_76170_() && level.m_8055_(surfacePos).m_60795_()) {
	                
	                // Shore check: within 3 blocks at surface level there must be an m_280296_
	                // block, or a bed below that is not f_49990_.
	                boolean isNearShore = false;
	                for (int offsetX = -3; offsetX <= 3; offsetX++) {
	                    for (int offsetZ = -3; offsetZ <= 3; offsetZ++) {
	                        BlockPos shorePos = new BlockPos(worldX + offsetX, surfaceY, worldZ + offsetZ);
	                        BlockState shoreState = level.m_8055_(shorePos);
	                        BlockState belowShoreState = level.m_8055_(shorePos.m_7495_());
	                        if (shoreState.m_280296_() || (belowShoreState.m_280296_() && !belowShoreState.m_60713_(Blocks.f_49990_))) {
	                            isNearShore = true;
	                            break;
	                        }
	                    }
	                    if (isNearShore) break;
	                }
	                // continue moves on to the next lotus attempt.
	                if (!isNearShore) continue;
	                
	                boolean isTooClose = false;
	                // No other SOLAR_LOTUS may be within 4 blocks on either axis. Pads are not
	                // counted.
	                for (int offsetX = -4; offsetX <= 4; offsetX++) {
	                    for (int offsetZ = -4; offsetZ <= 4; offsetZ++) {
	                        if (level.m_8055_(surfacePos.m_7918_(offsetX, 0, offsetZ)).m_60713_(BlockRegistry.SOLAR_LOTUS.get())) {
	                            isTooClose = true;
	                            break;
	                        }
	                    }
	                    if (isTooClose) break;
	                }
	                if (isTooClose) continue;

	                level.m_7731_(surfacePos, BlockRegistry.SOLAR_LOTUS.get().m_49966_(), 2);
	                
	                // 3 to 7 pads are spread ±4 around the lotus, each needing air over still
	                // f_49990_. Pads can land up to 4 blocks outside this chunk.
	                int lilyPadCount = 3 + randomSource.m_188503_(5);
	                for (int padIndex = 0; padIndex < lilyPadCount; padIndex++) {
	                    int lilyX = worldX + randomSource.m_188503_(9) - 4;
	                    int lilyZ = worldZ + randomSource.m_188503_(9) - 4;
	                    
	                    BlockPos lilyPos = new BlockPos(lilyX, surfaceY + 1, lilyZ);
	                    
	                    if (level.m_8055_(lilyPos).m_60795_() && level.m_8055_(lilyPos.m_7495_()).m_60713_(Blocks.f_49990_) && level.m_6425_(lilyPos.m_7495_()).m_76170_()) {
	                        level.m_7731_(lilyPos, Blocks.f_50196_.m_49966_(), 2);
	                    }
	                }
	            }
	        }
	    }
	    
	    decorateWater(level, chunkWorldX, chunkWorldZ, randomSource);
	    
	    decorateDeepOceanFloor(level, chunk, randomSource, level.m_7328_());
	    decorateReef(level, chunkWorldX, chunkWorldZ, randomSource);
	    
	    // Spawn Source Jellyfish 
	    if (randomSource.m_188503_(100) < 15) {
	        int spawnX = chunkWorldX + randomSource.m_188503_(16);
	        int spawnZ = chunkWorldZ + randomSource.m_188503_(16);
	        int spawnY = randomSource.m_188503_(16) - 15;
	        
	        BlockPos jellyfishTargetPos = new BlockPos(spawnX, spawnY, spawnZ);
	        
	        if (level.m_8055_(jellyfishTargetPos).m_60713_(Blocks.f_49990_)) {
	            
	            // 1 to 3 jellyfish, each offset ±2 on x and z and ±1 on y, with each position
	            // checked again.
	            int jellyfishCount = 1 + randomSource.m_188503_(3);
	            
	            for (int j = 0; j < jellyfishCount; j++) {
	                
	                BlockPos exactSpawnPos = jellyfishTargetPos.m_7918_(
	                    randomSource.m_188503_(5) - 2,
	                    randomSource.m_188503_(3) - 1,
	                    randomSource.m_188503_(5) - 2
	                );
	                
	                if (level.m_8055_(exactSpawnPos).m_60713_(Blocks.f_49990_)) {
	                    var jellyfishEntity = EntityRegistry.SOURCE_JELLYFISH.get().m_20615_(level.m_6018_());
	                    // The factory can return null; then nothing spawns for that slot.
	                    if (jellyfishEntity != null) {
	                        jellyfishEntity.m_6034_(
	                        		(double)exactSpawnPos.m_123341_() + 0.5, 
	                        		(double)exactSpawnPos.m_123342_() + 0.5, 
	                        		(double)exactSpawnPos.m_123343_() + 0.5
	                        );
	                        level.m_7967_(jellyfishEntity);
	                    }
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Decorates every water floor in each column, ocean beds and flooded cavern floors alike. The
	 * steps are geyser patches, then per-column floor plants, then one optional coral cluster.
	 */
	private void decorateDeepOceanFloor(WorldGenLevel level, ChunkAccess chunk, RandomSource randomSource, long worldSeed) {
	    int chunkX = chunk.m_7697_().f_45578_;
	    int chunkZ = chunk.m_7697_().f_45579_;
	    
	    List<BlockPos> geyserPositions = new ArrayList<>();
	    
	    int geyserPatchCount = 1 + randomSource.m_188503_(2);
	    
	    for (int i = 0; i < geyserPatchCount; i++) {
	        int localX = randomSource.m_188503_(16);
	        int localZ = randomSource.m_188503_(16);
	        int worldX = (chunkX * 16) + localX;
	        int worldZ = (chunkZ * 16) + localZ;
	        
	        if (isInsideEtheriaStructure(worldSeed, worldX, worldZ)) continue;
	        
	        double patchNoiseValue = EtheriaWorldUtils.fbm2D(worldX * 0.15, worldZ * 0.15, 2, 0.1);
	        if (patchNoiseValue < -0.3) continue; 
	        
	        List<Integer> oceanFloors = findWaterFloors(level, worldX, worldZ);
	        if (oceanFloors.isEmpty()) continue;
	        
	        // A column can hold several floors. One is picked, and the patch stays within 4 blocks
	        // of its Y so it does not spread onto another level.
	        int centerFloorY = oceanFloors.get(randomSource.m_188503_(oceanFloors.size()));
	        int geyserCount = 3 + randomSource.m_188503_(4);
	        
	        for (int j = 0; j < geyserCount; j++) {
	            int geyserLocalX = localX + randomSource.m_188503_(7) - 3;
	            int geyserLocalZ = localZ + randomSource.m_188503_(7) - 3;
	            
	            // Geysers stay inside this chunk.
	            if (geyserLocalX < 0 || geyserLocalX > 15 || geyserLocalZ < 0 || geyserLocalZ > 15) continue;
	            
	            int geyserWorldX = (chunkX * 16) + geyserLocalX;
	            int geyserWorldZ = (chunkZ * 16) + geyserLocalZ;
	            
	            if (isInsideEtheriaStructure(worldSeed, geyserWorldX, geyserWorldZ)) continue;
	            
	            List<Integer> geyserFloors = findWaterFloors(level, geyserWorldX, geyserWorldZ);
	            
	            for (int floorY : geyserFloors) {
	                if (Math.abs(floorY - centerFloorY) <= 4) {
	                    BlockPos floorPos = new BlockPos(geyserWorldX, floorY, geyserWorldZ);
	                    BlockPos plantPos = floorPos.m_7494_();
	                    
	                    BlockState floorState = level.m_8055_(floorPos);
	                    BlockState plantState = level.m_8055_(plantPos);
	                    
	                    if (isNaturalFloor(floorState) && plantState.m_60713_(Blocks.f_49990_)) {
	                        boolean isTooClose = false;
	                        // Spacing is checked only against geysers placed in this call, not
	                        // against those in neighbouring chunks.
	                        for (BlockPos existingPos : geyserPositions) {
	                            if (existingPos.m_123331_(plantPos) <= 2.0) { 
	                                isTooClose = true;
	                                break;
	                            }
	                        }
	                        if (isTooClose) continue;

	                        BlockState geyserState = BlockRegistry.ENIGMA_GEYSER.get().m_49966_();
	                        if (geyserState.m_61138_(BlockStateProperties.f_61362_)) {
	                            geyserState = geyserState.m_61124_(BlockStateProperties.f_61362_, true);
	                        }
	                        level.m_7731_(plantPos, geyserState, 2);
	                        geyserPositions.add(plantPos);
	                        
	                        // Scorched disc of offsets with x² + z² ≤ 5: a 5×5 square without its
	                        // four corners, 21 cells. It can reach 2 blocks past the chunk.
	                        for (int offsetX = -2; offsetX <= 2; offsetX++) {
	                            for (int offsetZ = -2; offsetZ <= 2; offsetZ++) {
	                                if (offsetX * offsetX + offsetZ * offsetZ <= 5) {
	                                    BlockPos scorchedPos = new BlockPos(geyserWorldX + offsetX, floorY, geyserWorldZ + offsetZ);
	                                    if (isNaturalFloor(level.m_8055_(scorchedPos))) {
	                                        level.m_7731_(scorchedPos, Blocks.f_152550_.m_49966_(), 2);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        }
	    }
	    
	    // Floor details
	    for (int x = 0; x < 16; x++) {
	        for (int z = 0; z < 16; z++) {
	            int worldX = (chunkX * 16) + x;
	            int worldZ = (chunkZ * 16) + z;
	            
	            if (isInsideEtheriaStructure(worldSeed, worldX, worldZ)) continue;
	            
	            double vegetationNoise = EtheriaWorldUtils.fbm2D(worldX * 0.15, worldZ * 0.15, 2, 0.1);
	            double microDensityValue = EtheriaWorldUtils.fbm2D(worldX * 0.6, worldZ * 0.6, 2, 0.5);
	            double pathNoiseValue = EtheriaWorldUtils.fbm2D(worldX * 0.07, worldZ * 0.07, 2, 0.1);
	            
	            List<Integer> surfaceFloors = findWaterFloors(level, worldX, worldZ);
	            
	            for (int floorY : surfaceFloors) {
	                
	                BlockPos floorPos = new BlockPos(worldX, floorY, worldZ);
	                BlockPos plantPos = floorPos.m_7494_();
	                
	                if (!level.m_8055_(plantPos).m_60713_(Blocks.f_49990_)) continue;
	                
	                BlockState groundState = level.m_8055_(floorPos);
	                // findWaterFloors records a geyser as a floor, so this skip keeps plants from
	                // stacking on geysers.
	                if (groundState.m_60713_(BlockRegistry.ENIGMA_GEYSER.get()) || !isNaturalFloor(groundState)) continue;
	                
	                boolean isNearGeyser = false;
	                for (BlockPos existingGeyser : geyserPositions) {
	                    if (existingGeyser.m_123331_(plantPos) <= 16.0) {
	                        isNearGeyser = true;
	                        break;
	                    }
	                }
	                
	                // Branch order: geyser vicinity first, then vegetation above −0.05, then below
	                // −0.15 for kelp. The band in between goes to the path branch.
	                if (isNearGeyser) {
	                    int randomChance = randomSource.m_188503_(100);
	                    // 10% SOURCE_GRASS, 50% f_50037_, 40% bare.
	                    if (randomChance < 10) { 
	                    	level.m_7731_(plantPos, BlockRegistry.SOURCE_GRASS.get().m_49966_(), 2);
	                    } else if (randomChance < 60) {
	                        level.m_7731_(plantPos, Blocks.f_50037_.m_49966_(), 2);
	                    }
	                }
	                else if (vegetationNoise > -0.05) {
	                    if (microDensityValue > -0.1) {
	                        int randomChance = randomSource.m_188503_(100);
	                        
	                        // 8% SOURCE_GRASS, 7% f_50567_ with count 1..2, 25% two-high f_50038_
	                        // when two f_49990_ cells are free (else f_50037_), and the rest
	                        // f_50037_.
	                        if (randomChance < 8) { 
	                            level.m_7731_(plantPos, BlockRegistry.SOURCE_GRASS.get().m_49966_(), 2);
	                        } else if (randomChance < 15) { 
	                            int pickleAmount = 1 + randomSource.m_188503_(2);
	                            BlockState pickleState = Blocks.f_50567_.m_49966_()
	                                .m_61124_(BlockStateProperties.f_61425_, pickleAmount)
	                                .m_61124_(BlockStateProperties.f_61362_, true);
	                            level.m_7731_(plantPos, pickleState, 2);
	                        } else if (randomChance < 40) { 
	                            if (level.m_8055_(plantPos.m_7494_()).m_60713_(Blocks.f_49990_)) {
	                                level.m_7731_(plantPos, Blocks.f_50038_.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER), 2);
	                                level.m_7731_(plantPos.m_7494_(), Blocks.f_50038_.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 2);
	                            } else {
	                                level.m_7731_(plantPos, Blocks.f_50037_.m_49966_(), 2);
	                            }
	                        } else { 
	                            level.m_7731_(plantPos, Blocks.f_50037_.m_49966_(), 2);
	                        }
	                    }
	                }
	                else if (vegetationNoise < -0.15) {
	                    if (microDensityValue > 0.1) {
	                        if (randomSource.m_188503_(100) < 25) { 
	                            // 25% chance of a stack 3 to 8 tall. It stops at sea level 63 or
	                            // at the first block that is not f_49990_.
	                            int kelpHeight = 3 + randomSource.m_188503_(6);
	                            for (int k = 0; k < kelpHeight; k++) {
	                                BlockPos kelpPos = plantPos.m_6630_(k);
	                                if (kelpPos.m_123342_() >= this.m_6337_() || !level.m_8055_(kelpPos).m_60713_(Blocks.f_49990_)) break; 
	                                
	                                BlockState kelpState = (k == kelpHeight - 1) 
	                                    ? Blocks.f_50575_.m_49966_().m_61124_(BlockStateProperties.f_61411_, 25) 
	                                    : Blocks.f_50576_.m_49966_();
	                                level.m_7731_(kelpPos, kelpState, 2);
	                            }
	                        }
	                    }
	                }
	                else if (Math.abs(pathNoiseValue) < 0.1 && microDensityValue > -0.1) {
	                    int randomChance = randomSource.m_188503_(100);
	                    if (randomChance < 6) {
	                        BlockState geyserState = BlockRegistry.ENIGMA_GEYSER.get().m_49966_();
	                        if (geyserState.m_61138_(BlockStateProperties.f_61362_)) {
	                            geyserState = geyserState.m_61124_(BlockStateProperties.f_61362_, true);
	                        }
	                        level.m_7731_(plantPos, geyserState, 2);
	                        level.m_7731_(floorPos, Blocks.f_152550_.m_49966_(), 2);
	                    } else if (randomChance < 70) {
	                        level.m_7731_(plantPos, Blocks.f_50037_.m_49966_(), 2);
	                    }
	                }
	            }
	        }
	    }
	    
	    // Source corals
	    if (randomSource.m_188503_(100) < 25) {
	        int localX = randomSource.m_188503_(16);
	        int localZ = randomSource.m_188503_(16);
	        int worldX = (chunkX * 16) + localX;
	        int worldZ = (chunkZ * 16) + localZ;
	        
	        // This return ends the whole method. That works only because corals are the last step.
	        if (isInsideEtheriaStructure(worldSeed, worldX, worldZ)) return;
	        
	        List<Integer> oceanFloors = findWaterFloors(level, worldX, worldZ);
	        if (oceanFloors.isEmpty()) return;
	        
	        int centerFloorY = oceanFloors.get(randomSource.m_188503_(oceanFloors.size()));
	        
	        int targetCoralCount = 1 + randomSource.m_188503_(3); 
	        List<BlockPos> coralPositions = new ArrayList<>();
	        int attempts = 0;
	        
	        // Up to 15 tries to place 1 to 3 corals within ±4 of the anchor, inside the chunk, and
	        // within 3 blocks of the anchor floor Y.
	        while (coralPositions.size() < targetCoralCount && attempts < 15) {
	            attempts++;
	            
	            int coralLocalX = localX + randomSource.m_188503_(9) - 4; 
	            int coralLocalZ = localZ + randomSource.m_188503_(9) - 4;
	            
	            if (coralLocalX < 0 || coralLocalX > 15 || coralLocalZ < 0 || coralLocalZ > 15) continue;
	            
	            int coralWorldX = (chunkX * 16) + coralLocalX;
	            int coralWorldZ = (chunkZ * 16) + coralLocalZ;
	            
	            if (isInsideEtheriaStructure(worldSeed, coralWorldX, coralWorldZ)) continue;
	            
	            List<Integer> coralFloors = findWaterFloors(level, coralWorldX, coralWorldZ);
	            
	            for (int floorY : coralFloors) {
	                if (Math.abs(floorY - centerFloorY) <= 3) {
	                    
	                    BlockPos coralPos = new BlockPos(coralWorldX, floorY + 1, coralWorldZ);
	                    
	                    if (level.m_8055_(coralPos).m_60713_(Blocks.f_49990_) && isNaturalFloor(level.m_8055_(coralPos.m_7495_()))) {
	                        
	                        boolean isTooClose = false;
	                        for (BlockPos existingCoral : coralPositions) {
	                            if (existingCoral.m_123333_(coralPos) <= 1) { 
	                                isTooClose = true; break;
	                            }
	                        }
	                        // continue moves to the next floor, but the attempt is still counted.
	                        if (isTooClose) continue;
	                        
	                        BlockState coralState = BlockRegistry.SOURCE_CORAL.get().m_49966_();
	                        if (coralState.m_61138_(BlockStateProperties.f_61362_)) {
	                            coralState = coralState.m_61124_(BlockStateProperties.f_61362_, true);
	                        }
	                        level.m_7731_(coralPos, coralState, 2);
	                        coralPositions.add(coralPos);
	                        
	                        // Ring of the 5×5 square minus its center. Each cell has a 45% chance,
	                        // then 1 in 4 SOURCE_GRASS, else f_50037_. It can reach 2 blocks past
	                        // the chunk.
	                        for (int offsetX = -2; offsetX <= 2; offsetX++) {
	                            for (int offsetZ = -2; offsetZ <= 2; offsetZ++) {
	                                if (offsetX == 0 && offsetZ == 0) continue;

	                                if (randomSource.m_188503_(100) < 45) {
	                                    BlockPos grassPos = new BlockPos(coralWorldX + offsetX, floorY + 1, coralWorldZ + offsetZ);

	                                    if (level.m_8055_(grassPos).m_60713_(Blocks.f_49990_) && isNaturalFloor(level.m_8055_(grassPos.m_7495_()))) {
	                                        BlockState grassState = randomSource.m_188503_(4) == 0 
	                                            ? BlockRegistry.SOURCE_GRASS.get().m_49966_() 
	                                            : Blocks.f_50037_.m_49966_();
	                                        level.m_7731_(grassPos, grassState, 2);
	                                    }
	                                }
	                            }
	                        }
	                    }
	                }
	            }
	        }
	    }
	}
	
	/**
	 * Returns the Y of every m_60804_ or ENIGMA_GEYSER block lying directly under a run of
	 * f_49990_, top-down from sea level 63 to −64. Water above 63 is not seen, and the list is
	 * empty when no such floor exists. Example: f_49990_ at 63..50 over a solid block at 49, and
	 * f_49990_ at −20..−30 over rock at −31, gives [49, −31].
	 */
	private List<Integer> findWaterFloors(WorldGenLevel level, int worldX, int worldZ) {
	    List<Integer> waterFloors = new ArrayList<>();
	    boolean isInsideWater = false;
	    
	    for (int y = this.m_6337_(); y >= this.m_142062_(); y--) {
	        BlockPos currentPos = new BlockPos(worldX, y, worldZ);
	        BlockState currentState = level.m_8055_(currentPos);
	        
	        if (currentState.m_60713_(Blocks.f_49990_)) {
	            isInsideWater = true;
	        } else if (isInsideWater) {
	            if (currentState.m_60804_(level, currentPos) || currentState.m_60713_(BlockRegistry.ENIGMA_GEYSER.get())) {
	                waterFloors.add(y);
	            }
	            isInsideWater = false; 
	        } else {
	            isInsideWater = false; 
	        }
	    }
	    return waterFloors;
	}
	
	private boolean isNaturalFloor(BlockState blockState) {
	    return blockState.m_60713_(Blocks.f_50493_) || blockState.m_60713_(Blocks.f_50546_) || 
	           blockState.m_60713_(Blocks.f_49994_) || blockState.m_60713_(Blocks.f_49992_) || 
	           blockState.m_60713_(Blocks.f_50062_) || blockState.m_60713_(Blocks.f_50069_) ||
	           blockState.m_60713_(Blocks.f_152550_) || blockState.m_60713_(Blocks.f_152496_) || 
	           blockState.m_60713_(Blocks.f_50122_) || blockState.m_60713_(Blocks.f_50228_) ||
	           blockState.m_60713_(Blocks.f_50730_) || blockState.m_60713_(Blocks.f_152497_);
	}
	
	/**
	 * Places every structure touching this chunk. Fixed and surface structures are clipped per
	 * chunk. Cave structures are placed whole from their origin chunk.
	 */
	private void trySpawnStructures(WorldGenLevel level, ChunkAccess chunk, RandomSource randomSource) {
	    long worldSeed = level.m_7328_(); 
	    int chunkX = chunk.m_7697_().f_45578_;
	    int chunkZ = chunk.m_7697_().f_45579_;
	    
	    ChunkPos chunkPos = chunk.m_7697_();
	    // Covers this chunk's full height: Y from −64 to 319, the last of the 384 rows given by
	    // m_6331_.
	    BoundingBox chunkBoundingBox = new BoundingBox(
	        chunkPos.m_45604_(),
	        this.m_142062_(),
	        chunkPos.m_45605_(),
	        chunkPos.m_45608_(),
	        319,
	        chunkPos.m_45609_()
	    );
	    
	    var structureManager = level.m_6018_().m_7654_().m_236738_();

	    for (FixedStructureData fixedData : FIXED_LOCATIONS) {
	        structureManager.m_230407_(fixedData.template).ifPresent(template -> {
                // Seeded only from worldSeed and the structure position. Every chunk overlapping a
                // fixed structure therefore draws the same sequence, and the clipped slices match.
                RandomSource fixedRandom = RandomSource.m_216335_(worldSeed + fixedData.position.m_121878_());
                Rotation structureRotation = fixedData.template.m_135815_().equals("hydro/altar_of_adaptation")
                    ? Rotation.NONE
                    : Rotation.m_221990_(fixedRandom);
                
                var baseSettings = new StructurePlaceSettings()
                    .m_74379_(structureRotation)
                    .m_74377_(Mirror.NONE)
                    .m_230324_(fixedRandom);
                
                BoundingBox structureBox = template.m_74633_(baseSettings, fixedData.position);
                
                // Each overlapping chunk places only the part inside chunkBoundingBox, which is
                // passed into the settings.
                if (structureBox.m_71049_(chunkBoundingBox)) {
                    var chunkSpecificSettings = new StructurePlaceSettings()
                        .m_74379_(structureRotation)
                        .m_74377_(Mirror.NONE)
                        .m_230324_(fixedRandom)
                        .m_74381_(chunkBoundingBox); 
                    
                    template.m_230328_(level, fixedData.position, fixedData.position, chunkSpecificSettings, fixedRandom, 2);
                }
            });
	    }
	    
	    for (BlockPos structurePos : LARGE_STRUCTURE_POSITIONS) {
	        placeClipped(level, chunkBoundingBox, worldSeed, structurePos, SURFACE_MAIN_STRUCTURES);
	    }

	    for (BlockPos structurePos : SMALL_STRUCTURE_POSITIONS) {
	        placeClipped(level, chunkBoundingBox, worldSeed, structurePos, SURFACE_FILLER_STRUCTURES);
	    }
	    
	    for (int i = 0; i < LARGE_CAVE_STRUCTURE_POSITIONS.size(); i++) {
		    BlockPos structurePos = LARGE_CAVE_STRUCTURE_POSITIONS.get(i);
		    // x >> 4 is floor division by 16, so negative coordinates map correctly (x = −1 is
		    // chunk −1). Cave structures are placed whole, once, from the chunk holding their
		    // origin, without chunk clipping.
		    if (structurePos.m_123341_() >> 4 == chunkX && structurePos.m_123343_() >> 4 == chunkZ) {
		        injectCenteredPredefinedStructure(level, worldSeed, structurePos, CAVE_STRUCTURES, i + 200, true, 10);
		    }
		}

		for (int i = 0; i < SMALL_CAVE_STRUCTURE_POSITIONS.size(); i++) {
		    BlockPos structurePos = SMALL_CAVE_STRUCTURE_POSITIONS.get(i);
		    if (structurePos.m_123341_() >> 4 == chunkX && structurePos.m_123343_() >> 4 == chunkZ) {
		        injectCenteredPredefinedStructure(level, worldSeed, structurePos, CAVE_FILLER_STRUCTURES, i + 300, true, 10);
		    }
	    }
	}
	private void injectCenteredPredefinedStructure(WorldGenLevel level, long worldSeed, BlockPos originPos, List<SurfaceStructureData> structureList, int index, boolean isCave, int blendPadding) {
	    // The template is picked by (|worldSeed| + index·17) mod list size, so weights are ignored
	    // here. Example: seed 5, index 203, six templates: 5 + 3451 = 3456, and 3456 % 6 = 0 picks
	    // the first entry.
	    int templateIndex = (int)((Math.abs(worldSeed) + (index * 17)) % structureList.size());
	    ResourceLocation templateLocation = structureList.get(templateIndex).template;
	    RandomSource randomSource = RandomSource.m_216335_(worldSeed + originPos.m_121878_());
	    var structureManager = level.m_6018_().m_7654_().m_236738_();
	    
	    structureManager.m_230407_(templateLocation).ifPresent(template -> {
	        Rotation randomRotation = Rotation.m_221990_(randomSource);
	        var placeSettings = new StructurePlaceSettings().m_74379_(randomRotation).m_74377_(Mirror.NONE).m_230324_(randomSource);
	        // At the zero origin a rotated box can have negative mins, hence min + (max−min)/2 for
	        // the center. Y is placed one below the origin.
	        BoundingBox box = template.m_74633_(placeSettings, BlockPos.f_121853_);
	        
	        int centerXOffset = box.m_162395_() + (box.m_162399_() - box.m_162395_()) / 2;
	        int centerZOffset = box.m_162398_() + (box.m_162401_() - box.m_162398_()) / 2;
	        
	        int placementX = originPos.m_123341_() - centerXOffset;
	        int placementZ = originPos.m_123343_() - centerZOffset;
	        int placementY = originPos.m_123342_() - 1; 
	        
	        BlockPos placementTargetPos = new BlockPos(placementX, placementY, placementZ);
	        BoundingBox actualBox = template.m_74633_(placeSettings, placementTargetPos);
	        
	        int limitMinX = actualBox.m_162395_();
	        int limitMaxX = actualBox.m_162399_();
	        int limitMinZ = actualBox.m_162398_();
	        int limitMaxZ = actualBox.m_162401_();

	        // Terrain is blended before the template is placed, so template blocks overwrite the
	        // reshaped ground and not the other way round.
	        runMiniBeardifierCarveAndFill(level, limitMinX, limitMaxX, limitMinZ, limitMaxZ, placementY, blendPadding, template.m_163801_().m_123342_(), isCave);
	        
	        template.m_230328_(level, placementTargetPos, placementTargetPos, placeSettings, randomSource, 2);
	    });
	}

	/**
	 * Reshapes the ground around a template footprint into a skirt. It is flat at
	 * foundationTargetY within 2 blocks of the footprint and eases back to the detected ground
	 * level by the noisy edge radius. Each column is cleared above the new height, topped with the
	 * old surface block, given three subsoil rows and backfilled with rock. Backfill reaches down
	 * to the first other block, at most 15 below.
	 */
	private void runMiniBeardifierCarveAndFill(WorldGenLevel level, int expandMinX, int expandMaxX, int expandMinZ, int expandMaxZ, int foundationTargetY, int expandRadius, int structureHeight, boolean isCave) {
	    BlockPos.MutableBlockPos targetPos = new BlockPos.MutableBlockPos();
	    // The extra 4 blocks leave room for the noise term added to the radius, which is fbm2D
	    // scaled by 3.
	    int maximumLoopRadius = expandRadius + 4;
	    
	    for (int localX = expandMinX - maximumLoopRadius; localX <= expandMaxX + maximumLoopRadius; localX++) {
	        for (int localZ = expandMinZ - maximumLoopRadius; localZ <= expandMaxZ + maximumLoopRadius; localZ++) {
	            // Columns in chunks that m_7232_ rejects are skipped, so the skirt is cut where
	            // the region ends.
	            if (!level.m_7232_(localX >> 4, localZ >> 4)) continue;

	            var terrainData = EtheriaWorldUtils.getTerrainData(localX, localZ);
	            // Surface skirts leave oceans, rivers and the 24-block core alone. Cave skirts
	            // work only between 35 and 270 blocks from the center.
	            if (!isCave) {
	                if (terrainData.isOcean() || terrainData.isRiver() || terrainData.distanceToCenter() <= 24.0) continue;
	            } else {
	            	if (terrainData.distanceToCenter() <= 35.0 || terrainData.distanceToCenter() > 270.0) {
	            		continue;
	            	}
	            }
	            
	            // Distance from the footprint rectangle, 0 inside it. Example: 3 past maxX and 4
	            // past maxZ gives sqrt(9 + 16) = 5.
	            int distanceFromInnerBoxX = Math.max(0, Math.max(expandMinX - localX, localX - expandMaxX));
	            int distanceFromInnerBoxZ = Math.max(0, Math.max(expandMinZ - localZ, localZ - expandMaxZ));
	            double actualDistance = Math.sqrt((distanceFromInnerBoxX * distanceFromInnerBoxX) + (distanceFromInnerBoxZ * distanceFromInnerBoxZ));
	            
	            double flatZoneRadius = 2.0;
	            double noiseModifier = EtheriaWorldUtils.fbm2D((double)localX * 0.15, (double)localZ * 0.15, 2, 0.2) * 3.0;
	            // The floor of 3 keeps effectiveRadius − flatZoneRadius at least 1, so the alpha
	            // division never divides by zero or turns negative.
	            double effectiveRadius = Math.max(flatZoneRadius + 1.0, expandRadius + noiseModifier);
	            
	            if (actualDistance >= effectiveRadius) continue;

	            // Ground is measured below plants. Cave columns search from y 5 downward.
	            int authenticGroundLevel = isCave ? detectCaveFloorLevel(level, localX, localZ) : detectPureHorizonLevel(level, localX, localZ);
	            
	            BlockPos authenticGroundPos = new BlockPos(localX, authenticGroundLevel - 1, localZ);
	            BlockState originalSurfaceBlock = level.m_8055_(authenticGroundPos);

	            // If the ground block fails m_280296_ or is a plant, it gives no usable top, so a
	            // default block is used instead.
	            if (!originalSurfaceBlock.m_280296_() || isProblematicGrassFoliage(originalSurfaceBlock)) {
	                originalSurfaceBlock = isCave ? Blocks.f_49994_.m_49966_() : Blocks.f_50440_.m_49966_();
	            }
	            
	            double alpha = Math.max(0.0, (actualDistance - flatZoneRadius) / (effectiveRadius - flatZoneRadius));
	            if (alpha > 1.0) alpha = 1.0;
	            
	            // Smootherstep 6a⁵ − 15a⁴ + 10a³ is 0 at a=0, 0.5 at a=0.5 and 1 at a=1. Its slope
	            // is flat at both ends, so the skirt meets the pad and the ground without a
	            // crease. Example: foundation 70, ground 78, alpha 0.5 gives Y 74.
	            double heightScaleFactor = alpha * alpha * alpha * (alpha * (alpha * 6.0 - 15.0) + 10.0);
	            int resultingTargetY = (int) Math.round(foundationTargetY + ((authenticGroundLevel - foundationTargetY) * heightScaleFactor));

	            // Cave clearing never goes above 22, just under the cavern ceiling base of 23 used
	            // when the terrain is filled. Surface clearing reaches at least 15 above the old
	            // ground.
	            int clearanceTopY;
	            if (isCave) {
	                clearanceTopY = Math.min(22, foundationTargetY + structureHeight + 4);
	            } else {
	                clearanceTopY = Math.max(authenticGroundLevel + 15, foundationTargetY + structureHeight + 8);
	            }

	            // Top-down, so the column can stop at the first block that is not backfilled.
	            for (int currentY = clearanceTopY; currentY > this.m_142062_(); currentY--) {
	                targetPos.m_122178_(localX, currentY, localZ);
	                
	                if (currentY >= level.m_151558_() || currentY < level.m_141937_()) continue;

	                BlockState currentBlockState = level.m_8055_(targetPos);

	                // Plants at or above the new surface are removed. Plants are always treated as
	                // empty afterwards, so they are never counted as ground or left buried under
	                // fill.
	                if (isProblematicGrassFoliage(currentBlockState)) {
	                    if (currentY >= resultingTargetY) {
	                        level.m_7731_(targetPos, isCave ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_(), 2);
	                    }
	                    currentBlockState = isCave ? Blocks.f_49990_.m_49966_() : Blocks.f_50016_.m_49966_();
	                }

	                if (currentY > resultingTargetY) {
	                    // Blocks with negative m_60800_ are left in place. Air and f_49990_ are
	                    // already empty.
	                    if (!currentBlockState.m_60795_() && !currentBlockState.m_60713_(Blocks.f_49990_) && currentBlockState.m_60800_(level, targetPos) >= 0.0f) {
	                        // Cleared cave space, and cleared surface space at or below sea level
	                        // (63), becomes f_49990_. Only surface space above 63 becomes air.
	                        BlockState fillBlockState = (!isCave && currentY > this.m_6337_()) ? Blocks.f_50016_.m_49966_() : Blocks.f_49990_.m_49966_();
	                        level.m_7731_(targetPos, fillBlockState, 2);
	                    }
	                } 
	                else if (currentY == resultingTargetY) {
	                    BlockState stateToPlace = originalSurfaceBlock;
	                    // Above sea level, f_50493_ and f_49994_ tops become f_50440_.
	                    if (!isCave && currentY > this.m_6337_() && (originalSurfaceBlock.m_60713_(Blocks.f_50493_) || originalSurfaceBlock.m_60713_(Blocks.f_49994_))) {
	                    	stateToPlace = Blocks.f_50440_.m_49966_();
	                    }
	                    level.m_7731_(targetPos, stateToPlace, 2);
	                } 
	                else if (currentY >= resultingTargetY - 3) {
	                    BlockState dirtTypeState = isCave ? Blocks.f_49994_.m_49966_() : Blocks.f_50493_.m_49966_();
	                    if (!isCave && originalSurfaceBlock.m_60713_(Blocks.f_49992_)) {
	                        dirtTypeState = Blocks.f_50062_.m_49966_();
	                    } else if (!isCave && originalSurfaceBlock.m_60713_(Blocks.f_49994_)) {
	                        dirtTypeState = Blocks.f_49994_.m_49966_();
	                    }
	                    level.m_7731_(targetPos, dirtTypeState, 2);
	                } 
	                else {
	                    // Backfill replaces only air, replaceable blocks or f_49990_, and only 15
	                    // blocks deep. The first other block ends the column.
	                    if (resultingTargetY - currentY <= 15 && (currentBlockState.m_60795_() || currentBlockState.m_247087_() || currentBlockState.m_60713_(Blocks.f_49990_))) {
	                        level.m_7731_(targetPos, getRockState(localX, currentY, localZ, terrainData.distanceToCenter()), 2);
	                    } else {
	                        break;
	                    }
	                }
	            }
	        }
	    }
	}
	
	private boolean isProblematicGrassFoliage(BlockState blockState) {
	    return blockState.m_60713_(Blocks.f_50034_) || 
	           blockState.m_60713_(Blocks.f_50359_) || 
	           blockState.m_60713_(Blocks.f_50035_) || 
	           blockState.m_60713_(Blocks.f_50360_) || 
	           blockState.m_204336_(BlockTags.f_13041_) ||
	           blockState.m_204336_(BlockTags.f_13035_) ||
	           blockState.m_204336_(BlockTags.f_13106_) ||
	           blockState.m_60713_(Blocks.f_50037_) || 
	           blockState.m_60713_(Blocks.f_50575_) ||   
	           blockState.m_60713_(Blocks.f_50576_);       
	}
	
	/**
	 * Top block for the ring within 42 blocks of the center. Inside 36 the order is n > 0.42
	 * first, then sine bands with a period of about 10.5 blocks, then n < −0.4.
	 */
	private BlockState ringTop(int x, int z, double dist) {
		double n = EtheriaWorldUtils.fbm2D(x, z, 3, 0.09);
		if (dist < 36.0) {
			double band = Math.sin(dist * 0.6 + n * 2.0);
			if (n > 0.42)
				return Blocks.f_152497_.m_49966_();
			if (band > 0.7)
				return Blocks.f_50281_.m_49966_();
			if (n < -0.4)
				return Blocks.f_50334_.m_49966_();
			return Blocks.f_50228_.m_49966_();
		}
		
		// t runs from 0 at 36 to 1 at 42, and f_50440_ appears where r < 0.45·t. Example: dist 39
		// gives t 0.5 and r < 0.225. f_49994_ is possible only while t < 0.4.
		double t = (dist - 36.0) / 6.0;
		double r = EtheriaWorldUtils.hash2D(x, z);
		if (t < 0.4 && n > 0.0 && r < 0.6)
			return Blocks.f_49994_.m_49966_();
		if (r < t * 0.45)
			return Blocks.f_50440_.m_49966_();
		if (n > 0.25)
			return Blocks.f_50493_.m_49966_();
		return Blocks.f_50546_.m_49966_();
	}
	
	@Override
	public @NotNull CompletableFuture<ChunkAccess> m_213974_(@NotNull Executor executor, @NotNull Blender blender, @NotNull RandomState random, @NotNull StructureManager structureManager, @NotNull ChunkAccess chunk) {
		return CompletableFuture.supplyAsync(() -> {
			final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
			int chunkX = chunk.m_7697_().f_45578_;
			int chunkZ = chunk.m_7697_().f_45579_;
			
			for (int x = 0; x < 16; x++) {
				for (int z = 0; z < 16; z++) {
					
					int worldX = (chunkX * 16) + x;
					int worldZ = (chunkZ * 16) + z;
					EtheriaWorldUtils.TerrainData terrainData = EtheriaWorldUtils.getTerrainData(worldX, worldZ);
					double distanceToCenter = terrainData.distanceToCenter();
					
					// Columns within 20 blocks of the center form a shaft. There the ceiling is
					// 34, ceiling pinch and noise are off, the surface is forced to 46 and no sea
					// water is placed.
					boolean isAirCylinder = distanceToCenter <= 20.0;
					
					double cavernRadius = 320.0 + (EtheriaWorldUtils.fbm2D(worldX, worldZ, 3, 0.005) * 80.0);
					double baseDistanceToWall = cavernRadius - distanceToCenter;
					
					double floorNoise = EtheriaWorldUtils.fbm2D(worldX * 0.5, worldZ * 0.5, 3, 0.01);
					double cavernFloor = -38.0 + (floorNoise * 8.0);
					
					// The ceiling base is 34 at the shaft edge and eases to 23 at 80 blocks out
					// with smoothstep. Example: 50 blocks from the center gives ratio 0.5,
					// smoothstep 0.5, and a ceiling of 28.5.
					double baseCavernCeiling = 23.0;
					if (isAirCylinder) {
						baseCavernCeiling = 34.0;
					} else if (distanceToCenter < 80.0) {
						double ratio = (distanceToCenter - 20.0) / 60.0;
						double smoothRatio = ratio * ratio * (3.0 - 2.0 * ratio);
						baseCavernCeiling = 34.0 - (smoothRatio * 11.0);
					}
					
					double lakeNoise = EtheriaWorldUtils.sfbm2D(worldX * 0.03, worldZ * 0.03, 2, 0.1);
					double lakeThreshold = HydroTheme.LAKE[terrainData.theme()];
					
					double lakeMask = EtheriaWorldUtils.structureMask(worldX, worldZ);
					
					boolean isSurfaceLake = !terrainData.isOcean() && !terrainData.isRiver() && distanceToCenter > 36.0 && lakeNoise > lakeThreshold && lakeMask >= 0.5;
					double lakeDepth = 0.0;
					if (isSurfaceLake) {
						// Depth grows by 25 per unit of noise above the threshold, is capped at 6,
						// then scaled by the mask. Example: 0.1 above the threshold with mask 0.8
						// gives 2.5 × 0.8 = 2.0.
						lakeDepth = Math.min((lakeNoise - lakeThreshold) * 25.0, 6.0) * lakeMask;
					}
					
					for (int y = this.m_142062_(); y <= 160; y++) {
						BlockState blockStateToPlace = Blocks.f_50016_.m_49966_();
						
						if (y == this.m_142062_()) {
							chunk.m_6978_(mutablePos.m_122178_(x, y, z), Blocks.f_50752_.m_49966_(), false);
						} else {
							boolean isInsideCavern = false;
							
							// 3D noise lets the cavern wall bulge in and out with height.
							double wallCarveNoise = EtheriaWorldUtils.fbm3D(worldX, y * 1.5, worldZ, 3, 0.015) * 25.0;
							double dynamicDistanceToWall = baseDistanceToWall + wallCarveNoise;
							
							double localCeiling = baseCavernCeiling;
							double localFloor = cavernFloor;
							
							if (dynamicDistanceToWall > 0.0) {
								double ceilingNoise = Math.abs(EtheriaWorldUtils.fbm3D(worldX, y * 2.0, worldZ, 3, 0.015)) * 4.0;
								
								double ceilingPinch = 0.0;
								double floorPinch = 0.0;
								
								// Within 80 blocks of the wall the cavern closes up. The ceiling
								// drops by up to 12 and the floor rises by up to 20, both with the
								// square of the ratio. Example: 40 from the wall gives ratio 0.5,
								// squared 0.25, so the ceiling drops 3 and the floor rises 5.
								if (dynamicDistanceToWall < 80.0) {
									double pinchRatio = 1.0 - (dynamicDistanceToWall / 80.0);
									ceilingPinch = pinchRatio * pinchRatio * 12.0;
									floorPinch = pinchRatio * pinchRatio * 20.0;
								}
								
								// Ramps ceiling pinch and noise from 0 at 20 blocks to full
								// strength at 30, so the shaft edge has no step.
								double noiseMultiplier = 1.0;
								if (isAirCylinder) {
									noiseMultiplier = 0.0;
								} else if (distanceToCenter < 30.0) {
									noiseMultiplier = (distanceToCenter - 20.0) / 10.0;
								}
								
								localCeiling = baseCavernCeiling - (ceilingPinch * noiseMultiplier) - (ceilingNoise * noiseMultiplier);
								localFloor = cavernFloor + floorPinch;
								
								if (y <= localCeiling && y >= localFloor) {
									isInsideCavern = true;
								}
							}
							
							double safeTargetHeight = terrainData.targetHeight();
							
							if (isAirCylinder) {
								safeTargetHeight = 46.0;
							}
							else if (!isAirCylinder && dynamicDistanceToWall > 0.0) {
								double minimumOceanFloor = localCeiling + 5.0;
								double heightDifference = safeTargetHeight - minimumOceanFloor;
								double modifierFactor = 5.0;
								
								double adjustedHeight = Math.max(modifierFactor - Math.abs(heightDifference), 0.0) / modifierFactor;
								safeTargetHeight = Math.max(safeTargetHeight, minimumOceanFloor) + (adjustedHeight * adjustedHeight * modifierFactor * 0.25);
							}
							
							// Kept so lake water can fill from the lowered bed up to one below the
							// original surface.
							double originalTargetHeight = safeTargetHeight;
							if (isSurfaceLake) {
								safeTargetHeight -= lakeDepth;
							}
							
							double surfaceDensity = safeTargetHeight - (double) y;
							
							// Overhang carving runs only on land above y 68. It skips the top 3.5
							// blocks so the surface skin stays whole, and it stops 30 blocks down.
							if (!terrainData.isOcean() && !terrainData.isRiver() && y > 68 && !isAirCylinder) {
								double depthFromTop = safeTargetHeight - y;
								if (depthFromTop > 3.5 && depthFromTop < 30.0) {
									double carveNoise = EtheriaWorldUtils.fbm3D(worldX, y * 2.5, worldZ, 3, 0.025) * 20.0;
									
									if (carveNoise > 4.0) {
										surfaceDensity -= (carveNoise * 1.5);
									}
								}
							}
							
							// Inside the cavern, density starts at -25 plus 3D noise times 20, so
							// it is open by default. Rock thickens within 15 blocks of the ceiling
							// (2.2 per block, not in the shaft) and within 20 of the floor (1.8
							// per block). Example: 5 below the ceiling adds 22.
							if (isInsideCavern) {
								double threeDimensionalDensity = EtheriaWorldUtils.fbm3D(worldX, y * 1.5, worldZ, 3, 0.02) * 20.0;
								double rockDensity = -25.0 + threeDimensionalDensity;
								
								double distanceToCeiling = localCeiling - y;
								double distanceToFloor = y - localFloor;
								
								if (!isAirCylinder && distanceToCeiling < 15.0) {
									rockDensity += (15.0 - distanceToCeiling) * 2.2;
								}
								
								if (distanceToFloor < 20.0) {
									rockDensity += (20.0 - distanceToFloor) * 1.8;
								}
								
								// Open cavern space is f_49990_, so the whole cavern is flooded.
								blockStateToPlace = rockDensity > 0.0 ? this.getRockState(worldX, y, worldZ, distanceToCenter) : Blocks.f_49990_.m_49966_();
							} else {
								// Below the cavern floor everything is rock, even where the
								// surface density is negative.
								if (surfaceDensity > 0.0 || y < localFloor) {
									
									// The three rows just above the cavern ceiling become
									// f_152550_ as a roof crust, except in the shaft.
									if (dynamicDistanceToWall > 0.0 && y > localCeiling && y <= localCeiling + 3.0 && !isAirCylinder) {
										blockStateToPlace = Blocks.f_152550_.m_49966_();
									}
									else {
										blockStateToPlace = this.getRockState(worldX, y, worldZ, distanceToCenter);
									}
									
								} else if (y <= this.m_6337_()) {
									if (!isAirCylinder) {
										blockStateToPlace = Blocks.f_49990_.m_49966_();
									}
								} else if (isSurfaceLake && y <= originalTargetHeight - 1.0 && y > safeTargetHeight) {
									blockStateToPlace = Blocks.f_49990_.m_49966_();
								}
							}
							
							chunk.m_6978_(mutablePos.m_122178_(x, y, z), blockStateToPlace, false);
						}
					}
				}
			}
			return chunk;
		}, executor);
	}
	
	@Override
	public void m_214194_(@NotNull WorldGenRegion region, @NotNull StructureManager structureManager, @NotNull RandomState random, @NotNull ChunkAccess chunk) {
	    BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
	    int chunkX = chunk.m_7697_().f_45578_;
	    int chunkZ = chunk.m_7697_().f_45579_;
	    
	    for (int x = 0; x < 16; x++) {
	        for (int z = 0; z < 16; z++) {
	            int worldX = chunkX * 16 + x;
	            int worldZ = chunkZ * 16 + z;
	            
	            EtheriaWorldUtils.TerrainData terrainData = EtheriaWorldUtils.getTerrainData(worldX, worldZ);
	            boolean isAirCylinder = terrainData.distanceToCenter() <= 20.0;
	            
	            int theme = terrainData.theme();
	            boolean themable = !terrainData.isOcean() && !terrainData.isRiver() && !isAirCylinder && terrainData.distanceToCenter() > 42.0;
	            double columnSlope = 0.0;
	            
	            // Slope per block, taken from the target heights 2 blocks away in +x and +z.
	            // Example: heights 70, 73 and 71 give max(3, 1) / 2 = 1.5.
	            if (themable) {
	                double h = terrainData.targetHeight();
	                columnSlope = Math.max(
	                    Math.abs(EtheriaWorldUtils.getTerrainData(worldX + 2, worldZ).targetHeight() - h),
	                    Math.abs(EtheriaWorldUtils.getTerrainData(worldX, worldZ + 2).targetHeight() - h)
	                ) / 2.0;
	            }
	            
	            int depthCounter = -1;
	            boolean hasReachedOceanFloor = false;
	            int dirtDepth = 1 + (int) (Math.abs(EtheriaWorldUtils.fbm2D(worldX * 2, worldZ * 2, 2, 0.1)) * 4.0);
	            double transitionNoise = EtheriaWorldUtils.fbm2D(worldX, worldZ, 3, 0.15) * 2.5; 
	            
	            for (int y = 160; y > this.m_142062_(); y--) {
	                BlockState currentState = chunk.m_8055_(mutablePos.m_122178_(x, y, z));
	                
	                // Only this rock palette counts as ground. Any other block neither starts the
	                // counter nor ends the scan.
	                boolean isRockBlock = currentState.m_60713_(Blocks.f_50069_) ||
	                                      currentState.m_60713_(Blocks.f_50228_) ||
	                                      currentState.m_60713_(Blocks.f_152497_) ||
	                                      currentState.m_60713_(Blocks.f_50122_) ||
	                                      currentState.m_60713_(Blocks.f_152496_) ||
	                                      currentState.m_60713_(Blocks.f_152550_) ||
	                                      currentState.m_60713_(Blocks.f_50730_);
	                
	                if (isRockBlock) {
	                    if (!hasReachedOceanFloor) {
	                        // If the first rock hit is below y 20, it is cavern or deep terrain,
	                        // and the column is left as generated.
	                        if (y < 20) {
	                        	break;
	                        } else {
	                        	hasReachedOceanFloor = true;
	                        	depthCounter = 0;
	                        }
	                    } else {
	                    	depthCounter++;
	                    }
	                    
	                    boolean isExposedToAirOrWater = chunk.m_8055_(mutablePos.m_122178_(x, y + 1, z)).m_60795_() || 
	                                                    chunk.m_8055_(mutablePos.m_122178_(x, y + 1, z)).m_60713_(Blocks.f_49990_);
	                                                    
	                    BlockState topBlockState = currentState;
	                    double effectiveY = (double) y + transitionNoise;

	                    if (depthCounter <= dirtDepth) {
	                    	// Underwater means either below sea level outside the shaft, or with
	                    	// f_49990_ directly above. The second case covers lake beds above sea
	                    	// level.
	                    	boolean isUnderwater = (y < this.m_6337_() && !isAirCylinder) || 
	                                                chunk.m_8055_(mutablePos.m_122178_(x, y + 1, z)).m_60713_(Blocks.f_49990_);

	                        if (depthCounter == 0) {
	                        	if (isUnderwater) {
	                        		if (y > this.m_6337_()) {
	                        			topBlockState = EtheriaWorldUtils.fbm2D(worldX, worldZ, 2, 0.1) > 0.0 ? Blocks.f_50493_.m_49966_() : Blocks.f_49992_.m_49966_();
	                        		} else {
	                        			double oceanMaterialNoise = EtheriaWorldUtils.fbm2D(worldX * 0.8, worldZ * 0.8, 2, 0.1);
	 	                                
	 	                                if (oceanMaterialNoise > 0.4) {
	 	                                    topBlockState = Blocks.f_49994_.m_49966_();
	 	                                } else if (oceanMaterialNoise < -0.4) {
	 	                                    topBlockState = Blocks.f_49992_.m_49966_();
	 	                                } else {
	 	                                    topBlockState = Blocks.f_152550_.m_49966_();
	 	                                }
	                        		}
	                            } 
	                            else if (terrainData.distanceToCenter() < 42.0 && y > this.m_6337_()) {
	                                topBlockState = ringTop(worldX, worldZ, terrainData.distanceToCenter());
	                            } 
	                            else if (effectiveY >= 90.0) {
	                                topBlockState = currentState;
	                            } 
	                            else if (effectiveY >= 86.0) {
	                                topBlockState = Blocks.f_50546_.m_49966_();
	                            } 
	                            else if (y >= 62 && y <= 64 && isExposedToAirOrWater && terrainData.distanceToCenter() > 42.0) {
	                                topBlockState = Blocks.f_49992_.m_49966_(); 
	                            } 
	                            else {
	                                // A null from hydroSurface falls back to f_50440_ for exposed
	                                // tops and f_50493_ for covered ones.
	                                BlockState themedTop = (themable && isExposedToAirOrWater) ? this.hydroSurface(worldX, worldZ, y, 0, columnSlope, theme) : null;
	                                topBlockState = themedTop != null ? themedTop : (isExposedToAirOrWater ? Blocks.f_50440_.m_49966_() : Blocks.f_50493_.m_49966_());
	                            }
	                        } 
	                        else {
	                            if (isUnderwater) {
	                            	if (y > this.m_6337_()) {
	                            		topBlockState = Blocks.f_50493_.m_49966_();
	                            	} else {
	                            		double oceanMaterialNoise = EtheriaWorldUtils.fbm2D(worldX * 0.8, worldZ * 0.8, 2, 0.1);
	 	                                
	 	                                if (oceanMaterialNoise > 0.4) {
	 	                                    topBlockState = Blocks.f_49994_.m_49966_();
	 	                                } else if (oceanMaterialNoise < -0.4) {
	 	                                    topBlockState = Blocks.f_50062_.m_49966_();
	 	                                } else {
	 	                                    topBlockState = Blocks.f_152550_.m_49966_();
	 	                                }
	                            	}
	                            } 
	                            else if (terrainData.distanceToCenter() < 42.0 && y > this.m_6337_()) {
	                                topBlockState = terrainData.distanceToCenter() < 36.0 ? Blocks.f_50228_.m_49966_() : Blocks.f_50493_.m_49966_();
	                            } 
	                            else if (effectiveY >= 90.0) {
	                                topBlockState = currentState;
	                            } 
	                            else if (effectiveY >= 86.0) {
	                                topBlockState = Blocks.f_50493_.m_49966_();
	                            } 
	                            else if (y >= 62 && y <= 64) {
	                                topBlockState = Blocks.f_50062_.m_49966_(); 
	                            } 
	                            else {
	                                BlockState themedRock = themable ? this.hydroSurface(worldX, worldZ, y, depthCounter, columnSlope, theme) : null;
	                                topBlockState = themedRock != null ? themedRock : Blocks.f_50493_.m_49966_();
	                            }
	                        }
	                        chunk.m_6978_(mutablePos.m_122178_(x, y, z), topBlockState, false);
	                    }
	                } 
	                else if (currentState.m_60795_() || currentState.m_60713_(Blocks.f_49990_)) {
	                    // Air or f_49990_ before the first rock resets the counter; after it, the
	                    // column is done.
	                    if (hasReachedOceanFloor) {
	                        break; 
	                    } else {
	                        depthCounter = -1; 
	                    }
	                }
	            }
	        }
	    }
	}
	
	// Steep columns become bare rock; flat tops may get a themed patch, otherwise null keeps the default.
	private BlockState hydroSurface(int x, int z, int y, int depth, double slope, int theme) {
		// Noise times 0.15 roughens the 0.85 cut-off for bare rock.
		double rockiness = slope + EtheriaWorldUtils.sfbm2D(x, z, 2, 0.08) * 0.15;
		if (rockiness > 0.85) {
			double n = EtheriaWorldUtils.hash3D(x, y, z);
			if (n < 0.5)
				return Blocks.f_50069_.m_49966_();
			if (n < 0.75)
				return Blocks.f_50122_.m_49966_();
			if (n < 0.9)
				return Blocks.f_50228_.m_49966_();
			return Blocks.f_152497_.m_49966_();
		}
		// Below the top layer, only steep columns change.
		if (depth > 0)
			return null;
		
		double patch = EtheriaWorldUtils.sfbm2D(x, z, 3, 0.04);
		// Themes other than HIGHLAND, MARSH and GROVE get no patch.
		switch (theme) {
			case HydroTheme.HIGHLAND:
				if (patch > 0.35)
					return Blocks.f_152544_.m_49966_();
				if (patch < -0.45)
					return Blocks.f_49994_.m_49966_();
				break;
			case HydroTheme.MARSH:
				if (patch > 0.35)
					return Blocks.f_152544_.m_49966_();
				if (patch < -0.4)
					return Blocks.f_152549_.m_49966_();
				break;
			case HydroTheme.GROVE:
				if (patch > 0.35)
					return Blocks.f_152549_.m_49966_();
				if (patch < -0.5)
					return Blocks.f_152544_.m_49966_();
				break;
		}
		return null;
	}
	
		/**
		 * Coral mounds on a jittered 7-block grid. Each cell holds at most one mound center, kept
		 * with a chance that falls toward the reef edge. The 3×3 cell search covers mounds
		 * centered in neighbouring cells. Returns {height, type}, and the tallest overlapping
		 * mound wins.
		 */
		private double[] reefMound(int x, int z, double[] center, double radius) {
		    int grid = 7;
		    double bestHeight = 0.0;
		    int bestType = 0;
		    int baseX = Math.floorDiv(x, grid);
		    int baseZ = Math.floorDiv(z, grid);
		    
		    for (int cx = baseX - 1; cx <= baseX + 1; cx++) {
		    	for (int cz = baseZ - 1; cz <= baseZ + 1; cz++) {
		            double mx = cx * grid + EtheriaWorldUtils.rand2(cx, cz, 1) * grid;
		            double mz = cz * grid + EtheriaWorldUtils.rand2(cx, cz, 2) * grid;
		            // near is 1 at the reef center and 0 at the radius. Cells farther out are
		            // dropped.
		            double near = 1.0 - Math.hypot(mx - center[0], mz - center[1]) / radius;
		            
		            if (near <= 0.0 || EtheriaWorldUtils.rand2(cx, cz, 3) > near * 1.4)
		                continue;
		            
		            double moundRadius = 2.2 + EtheriaWorldUtils.rand2(cx, cz, 4) * 2.0;
		            double dist = Math.hypot(x - mx, z - mz);
		            
		            if (dist >= moundRadius)
		                continue;
		            
		            // Dome profile: the peak is 2 + rand·(1 + 5·near) at the mound center, falling
		            // to 0 at moundRadius. Example: near 1, rand 0.5, dist 0 gives 2 + 0.5·6 = 5.
		            double height = (2.0 + EtheriaWorldUtils.rand2(cx, cz, 5) * (1.0 + near * 5.0)) * (1.0 - dist * dist / (moundRadius * moundRadius));
		            if (height > bestHeight) {
		            	bestHeight = height;
		            	// Clamped to 4 so it can index the five-entry coral arrays.
		            	bestType = Math.min(4, (int) (EtheriaWorldUtils.rand2(cx, cz, 6) * 5.0));
		            }
		        }
		    }
		
		    return new double[]{bestHeight, bestType};
		}

	private void decorateReef(WorldGenLevel level, int chunkWorldX, int chunkWorldZ, RandomSource random) {
		// The three arrays are indexed by the same type 0..4 and must each hold five blocks.
		final Block[] CORAL_BLOCKS = {
		Blocks.f_50584_, Blocks.f_50585_, Blocks.f_50586_,
		Blocks.f_50587_, Blocks.f_50588_
		};
		final Block[] CORALS = {
		Blocks.f_50594_, Blocks.f_50595_, Blocks.f_50596_,
		Blocks.f_50597_, Blocks.f_50598_
		};
		final Block[] CORAL_FANS = {
		Blocks.f_50552_, Blocks.f_50553_, Blocks.f_50554_,
		Blocks.f_50555_, Blocks.f_50556_
		};
		double[] center = EtheriaWorldUtils.reefCenter();
		double radius = 58.0;
		
		// Skips chunks whose center is more than radius + 40 (98) blocks from the reef center on
		// either axis. The margin leaves room for the warp added to the distance.
		if (Math.abs(chunkWorldX + 8 - center[0]) > radius + 40.0
			|| Math.abs(chunkWorldZ + 8 - center[1]) > radius + 40.0)
			return;
		
		for (int lx = 0; lx < 16; lx++) {
			for (int lz = 0; lz < 16; lz++) {
				int x = chunkWorldX + lx;
				int z = chunkWorldZ + lz;
				double warp = EtheriaWorldUtils.fbm2D(x, z, 3, 0.04) * 14.0;
				// Warp of fbm times 14 makes the outline irregular. intensity is 1 at the center
				// and 0 at the warped edge.
				double intensity = 1.0 - (Math.hypot(x - center[0], z - center[1]) + warp) / radius;
				
				if (intensity <= 0.0)
					continue;
				
				int top = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z);
				BlockPos floor = new BlockPos(x, top - 1, z);
				BlockPos plant = floor.m_7494_();
				
				if (!level.m_6425_(plant).m_205070_(FluidTags.f_13131_) || !this.isNaturalFloor(level.m_8055_(floor)))
					continue;
				
				if (intensity > 0.12)
					level.m_7731_(floor, Blocks.f_49992_.m_49966_(), 2);
				
				double[] mound = reefMound(x, z, center, radius);
				int height = (int) Math.round(mound[0]);
				int type = (int) mound[1];
				
				if (height >= 1) {
					for (int k = 0; k < height; k++) {
						BlockPos pos = plant.m_6630_(k);
						// Mound blocks replace only cells holding the FluidTags.f_13131_ fluid.
						if (level.m_6425_(pos).m_205070_(FluidTags.f_13131_))
							level.m_7731_(pos, CORAL_BLOCKS[type].m_49966_(), 2);
					}
					
					BlockPos topPos = plant.m_6630_(height);
					if (level.m_8055_(topPos).m_60713_(Blocks.f_49990_) && random.m_188503_(100) < 75)
						level.m_7731_(topPos, waterlogged(random.m_188499_() ? CORALS[type] : CORAL_FANS[type]), 2);
				} else if (intensity > 0.1
					&& level.m_8055_(plant).m_60713_(Blocks.f_49990_) && random.m_188503_(100) < 9) {
					// The type comes from a 9-block grid, so neighbouring loose corals share a
					// type.
					int zone = Math.min(4, (int) (EtheriaWorldUtils.rand2(Math.floorDiv(x, 9), Math.floorDiv(z, 9), 7) * 5.0));
					level.m_7731_(plant, waterlogged(random.m_188499_() ? CORALS[zone] : CORAL_FANS[zone]), 2);
				}
				
			}
		}
	}

	private boolean isSoftTop(BlockState state) {
		return state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50546_)
			|| state.m_60713_(Blocks.f_152544_) || state.m_60713_(Blocks.f_152549_)
			|| state.m_60713_(Blocks.f_49992_) || state.m_60713_(Blocks.f_49994_);
	}
	
	/**
	 * Sets f_61362_ without the m_61138_ check used elsewhere, so only blocks that have that
	 * property may be passed.
	 */
	private BlockState waterlogged(Block block) {
		return (BlockState) block.m_49966_().m_61124_(BlockStateProperties.f_61362_, true);
	}
	
	/**
	 * Cuts a water channel into a spring column. It clears up to 3 blocks above the top, fills
	 * f_49990_ from waterTop down to level − depth + 1, and makes the block at level − depth
	 * m_60804_. Example: level 70, depth 2, fillTo 0 gives water at 70 and 69 and a bottom at 68.
	 */
	private void carveChannel(WorldGenLevel level, HydroSprings.Column c, int depth, int fillTo) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		if (!isSoftTop(level.m_8055_(p.m_122178_(c.x(), c.top(), c.z()))))
			return;
		// fillTo 63 lifts the water to sea level at the last column of a path.
		int waterTop = Math.max(c.level(), fillTo);
		// Gives up if anything other than air, replaceable blocks or the BlockTags.f_13041_ tag
		// sits within 3 blocks above.
		for (int y = c.top() + 1; y <= c.top() + 3; y++) {
			BlockState above = level.m_8055_(p.m_122178_(c.x(), y, c.z()));
			if (!above.m_60795_() && !above.m_247087_() && !above.m_204336_(BlockTags.f_13041_))
				return;
		}
		for (int y = c.top() + 3; y > waterTop; y--)
			level.m_7731_(p.m_122178_(c.x(), y, c.z()), Blocks.f_50016_.m_49966_(), 2);
		for (int y = waterTop; y > c.level() - depth; y--)
			level.m_7731_(p.m_122178_(c.x(), y, c.z()), Blocks.f_49990_.m_49966_(), 2);
		p.m_122178_(c.x(), c.level() - depth, c.z());
		if (!level.m_8055_(p).m_60804_(level, p))
			level.m_7731_(p, Blocks.f_50493_.m_49966_(), 2);
	}
	
	private void decorateSprings(WorldGenLevel level, int chunkWorldX, int chunkWorldZ, RandomSource random) {
		// Spring cells are 32 blocks wide, and every cell within 96 blocks of the chunk is
		// checked. Example: a chunk at x 0 scans cells floorDiv(−96, 32) = −3 to floorDiv(111, 32)
		// = 3. Each chunk writes only its own columns, so a spring is assembled across chunks.
		int minX = Math.floorDiv(chunkWorldX - 96, 32);
		int maxX = Math.floorDiv(chunkWorldX + 15 + 96, 32);
		int minZ = Math.floorDiv(chunkWorldZ - 96, 32);
		int maxZ = Math.floorDiv(chunkWorldZ + 15 + 96, 32);
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		
		for (int cx = minX; cx <= maxX; cx++)
			for (int cz = minZ; cz <= maxZ; cz++) {
				HydroSprings.Spring spring = HydroSprings.get(cx, cz);
				if (spring == null)
					continue;
				
				// The rim runs before the pool and path. f_152544_ still counts as a soft top, so
				// a column shared with the pool is still carved afterwards.
				for (HydroSprings.Column c : spring.rim()) {
					if (!inChunk(c.x(), c.z(), chunkWorldX, chunkWorldZ))
						continue;
					if (!isSoftTop(level.m_8055_(p.m_122178_(c.x(), c.top(), c.z()))))
						continue;
					level.m_7731_(p, Blocks.f_152544_.m_49966_(), 2);
					BlockPos above = new BlockPos(c.x(), c.top() + 1, c.z());
					BlockState aboveState = level.m_8055_(above);
					if (!aboveState.m_60795_() && !aboveState.m_247087_())
						continue;
					// 45% f_152543_, 7% two-high f_152547_, 48% nothing.
					int roll = random.m_188503_(100);
					if (roll < 45)
						level.m_7731_(above, Blocks.f_152543_.m_49966_(), 2);
					else if (roll < 52)
						placeTall(level, above, Blocks.f_152547_);
				}
				
				for (HydroSprings.Column c : spring.pool())
					if (inChunk(c.x(), c.z(), chunkWorldX, chunkWorldZ))
						carveChannel(level, c, 2, 0);
				
				List<HydroSprings.Column> path = spring.path();
				for (int i = 0; i < path.size(); i++) {
					HydroSprings.Column c = path.get(i);
					if (inChunk(c.x(), c.z(), chunkWorldX, chunkWorldZ))
						carveChannel(level, c, 1, i == path.size() - 1 ? 63 : 0);
				}
				
			}
	}
	
	private void decorateWater(WorldGenLevel level, int chunkWorldX, int chunkWorldZ, RandomSource random) {
		for (int lx = 0; lx < 16; lx++)
			for (int lz = 0; lz < 16; lz++) {
				int x = chunkWorldX + lx;
				int z = chunkWorldZ + lz;
				EtheriaWorldUtils.TerrainData data = EtheriaWorldUtils.getTerrainData(x, z);
				if (data.isOcean() || data.isRiver() || data.isPit() || data.distanceToCenter() <= 36.0)
					continue;
				
				// pos is the first row above the MOTION_BLOCKING surface, and ground is the block
				// beneath it.
				BlockPos pos = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
				BlockPos below = pos.m_7495_();
				BlockState ground = level.m_8055_(below);
				BlockState current = level.m_8055_(pos);
				
				if (ground.m_60713_(Blocks.f_49990_)) {
					if (current.m_60795_() && level.m_6425_(below).m_76170_()) {
						double cluster = EtheriaWorldUtils.sfbm2D(x, z, 2, 0.2);
						// 22% inside clusters, 2% elsewhere.
						if (random.m_188503_(100) < (cluster > 0.05 ? 22 : 2))
							level.m_7731_(pos, Blocks.f_50196_.m_49966_(), 2);
					}
					continue;
				}
				
				if (!current.m_60795_() && !current.m_247087_())
					continue;
				if (!isSoftTop(ground) || isInsideEtheriaStructure(0, x, z))
					continue;
				
				// A bank column either touches the fluid tag sideways or has riverEdge strictly
				// between 0 and 7.
				boolean nearWater = false;
				for (Direction direction : Direction.Plane.HORIZONTAL)
					if (level.m_6425_(below.m_121945_(direction)).m_205070_(FluidTags.f_13131_)) {
						nearWater = true;
						break;
					}
				
				double edge = data.riverEdge();
				boolean bank = edge > 0.0 && edge < 7.0;
				if (!nearWater && !bank)
					continue;
				
				boolean canMoss = ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_50493_)
					|| ground.m_60713_(Blocks.f_50546_) || ground.m_60713_(Blocks.f_152549_);
				// Touching water: 55%. Bank only: noise above −0.1, then 70%.
				boolean mossy = canMoss && (nearWater 
					? random.m_188503_(100) < 55 
						: EtheriaWorldUtils.sfbm2D(x, z, 3, 0.07) > -0.1 && random.m_188503_(100) < 70);
				// ground is updated so the reed tag check below sees the new moss.
				if (mossy) {
					ground = Blocks.f_152544_.m_49966_();
					level.m_7731_(below, ground, 2);
				}
				
				boolean reeds = nearWater 
					&& (ground.m_204336_(BlockTags.f_144274_) || ground.m_204336_(BlockTags.f_13029_))
					&& EtheriaWorldUtils.sfbm2D(x, z, 2, 0.1) > -0.2
					&& random.m_188503_(100) < 22;
				if (reeds) {
					int height = 1 + random.m_188503_(3);
					for (int h = 0; h < height; h++) {
						BlockPos reed = pos.m_6630_(h);
						BlockState reedState = level.m_8055_(reed);
						// The lowest reed may replace a replaceable block; higher reeds need air.
						if (!reedState.m_60795_() && !(h == 0 && reedState.m_247087_()))
							break;
						level.m_7731_(reed, Blocks.f_50130_.m_49966_(), 2);
					}
				} else if (mossy && current.m_60795_() && random.m_188503_(100) < 35)
					level.m_7731_(pos, Blocks.f_152543_.m_49966_(), 2);
			}
	}
	
	/**
	 * Checks only the block above; callers check pos itself.
	 */
	private void placeTall(WorldGenLevel level, BlockPos pos, Block block) {
		if (!level.m_8055_(pos.m_7494_()).m_60795_())
			return;
		level.m_7731_(pos, block.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER), 2);
		level.m_7731_(pos.m_7494_(), block.m_49966_().m_61124_(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 2);
	}

	@Override
	public @NotNull NoiseColumn m_214184_(int x, int z, @NotNull LevelHeightAccessor levelHeightAccessor, @NotNull RandomState randomState) {
		// Returns an empty column instead of sampling the terrain.
		return new NoiseColumn(0, new BlockState[0]);
	}
	
	@Override
	public void m_6929_(@NotNull WorldGenRegion worldGenRegion) {
	
	}
	
	@Override
	public int m_214096_(int x, int z, Heightmap.@NotNull Types types, @NotNull LevelHeightAccessor levelHeightAccessor, @NotNull RandomState randomState) {
		// A constant 64 regardless of position.
		return 64;
	}
	
	@Override
	public int m_6331_() {
		// 384 rows starting at −64 end at 319, matching the chunk box.
		return 384;
	}

	@Override
	public int m_142062_() {
		return -64;
	}

	@Override
	public void m_213600_(@NotNull List<String> list, @NotNull RandomState randomState, @NotNull BlockPos blockPos) {

	}

	@Override
	public void m_213679_(@NotNull WorldGenRegion worldGenRegion, long l, @NotNull RandomState randomState, @NotNull BiomeManager biomeManager, @NotNull StructureManager structureManager, @NotNull ChunkAccess chunkAccess, GenerationStep.Carving carving) {

	}

	@Override
	public int m_6337_() {
		// Sea level 63 is the water cut-off used throughout.
		return 63;
	}
	
	private record Placement(StructureTemplate template, Rotation rotation, long seed, BlockPos pos, BoundingBox box) {}
	/**
	 * Cache of resolved surface-structure placements, keyed by origin.m_121878_(). Every chunk
	 * that overlaps a structure reuses the same template, rotation and position, so slices placed
	 * by different chunks line up. It is a concurrent map because chunks may be decorated on
	 * several threads.
	 */
	private final Map<Long, Placement> placements = new ConcurrentHashMap<>();
	
	private Placement createPlacement(WorldGenLevel level, long worldSeed, BlockPos origin, List<SurfaceStructureData> list) {
		int total = 0;
		for (SurfaceStructureData data : list)
			total += data.weight;
		// Weighted pick. roll lies in 0..total−1, and weights are subtracted in list order until
		// it goes negative. For SURFACE_MAIN_STRUCTURES the total is 200. A roll of 40 gives 40−32
		// = 8, then 8−33 < 0, so ruin_1. The list must be non-empty with a positive total. The
		// template roll is seeded with worldSeed ^ key, while the rotation uses worldSeed + key.
		int roll = RandomSource.m_216335_(worldSeed ^ origin.m_121878_()).m_188503_(total);
		
		ResourceLocation location = list.get(0).template;
		for (SurfaceStructureData data : list) {
			roll -= data.weight;
			if (roll < 0) {
				location = data.template;
				break;
			}
		}
		
		StructureTemplateManager manager = level.m_6018_().m_7654_().m_236738_();
		return manager.m_230407_(location).map(template -> {
			long seed = worldSeed + origin.m_121878_();
			Rotation rotation = Rotation.m_221990_(RandomSource.m_216335_(seed));
			StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(rotation).m_74377_(Mirror.NONE);
			BoundingBox box = template.m_74633_(settings, BlockPos.f_121853_);
			// The box is measured at the zero origin first. Rotation there can make its min corner
			// negative, so the midpoint is min + (max−min)/2. Example: a box spanning x −10..0 has
			// midpoint −5, so pos.x = origin.x + 5 and the structure straddles the origin. Y is
			// one below the origin.
			BlockPos pos = new BlockPos(
					origin.m_123341_() - (box.m_162395_() + (box.m_162399_() - box.m_162395_()) / 2),
					origin.m_123342_() - 1,
					origin.m_123343_() - (box.m_162398_() + (box.m_162401_() - box.m_162398_()) / 2));
			
			return new Placement(template, rotation, seed, pos, template.m_74633_(settings, pos));
		}).orElse(null);
	}
	
	private void placeClipped(WorldGenLevel level, BoundingBox chunkBox, long worldSeed, BlockPos origin, List<SurfaceStructureData> list) {
		// Origins more than 96 blocks from chunkBox.m_162394_() on x or z are skipped before the
		// cache is touched.
		if (Math.abs(origin.m_123341_() - chunkBox.m_162394_().m_123341_()) > 96
			|| Math.abs(origin.m_123343_() - chunkBox.m_162394_().m_123343_()) > 96)
			return;
		
		// computeIfAbsent stores nothing when createPlacement returns null, so a missing template
		// is looked up again on every call.
		Placement placement = placements.computeIfAbsent(origin.m_121878_(),
				key -> createPlacement(level, worldSeed, origin, list));
		if (placement == null || !placement.box().m_71049_(chunkBox))
			return;
		
		// Fresh settings per chunk, seeded from the cached seed, so every slice draws the same
		// random sequence.
		StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(placement.rotation()).m_74377_(Mirror.NONE)
				.m_230324_(RandomSource.m_216335_(placement.seed())).m_74381_(chunkBox);
		placement.template().m_230328_(level, placement.pos(), placement.pos(), settings,
				RandomSource.m_216335_(placement.seed()), 2);
		// The foundation is filled after the slice, because it reads the placed bottom layer.
		fillFoundation(level, placement.box(), chunkBox);
	}
	
	private void decorateSurface(WorldGenLevel level, int chunkWorldX, int chunkWorldZ, RandomSource random) {
		for (int i = 0; i < 45; i++) {
			int x = chunkWorldX + random.m_188503_(16);
			int z = chunkWorldZ + random.m_188503_(16);
			EtheriaWorldUtils.TerrainData data = EtheriaWorldUtils.getTerrainData(x, z);
			if (data.isOcean() || data.isRiver() || data.distanceToCenter() <= 22.0)
				continue;
			
			BlockPos pos = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
			BlockState ground = level.m_8055_(pos.m_7495_());
			
			if (ground.m_60713_(Blocks.f_49990_) && level.m_6425_(pos.m_7495_()).m_76170_()) {
				if (data.theme() == HydroTheme.MARSH && level.m_8055_(pos).m_60795_() && random.m_188503_(100) < 30)
					level.m_7731_(pos, Blocks.f_50196_.m_49966_(), 2);
				continue;
			}
			if (!level.m_8055_(pos).m_60795_())
				continue;
			if (ground.m_60713_(Blocks.f_50440_) || ground.m_60713_(Blocks.f_152544_)
					|| ground.m_60713_(Blocks.f_152549_))
				plantGroundCover(level, pos, data.theme(), random);
		}
		
		for (int i = 0; i < 12; i++) {
			int x = chunkWorldX + random.m_188503_(16);
			int z = chunkWorldZ + random.m_188503_(16);
			EtheriaWorldUtils.TerrainData data = EtheriaWorldUtils.getTerrainData(x, z);
			if (data.isOcean() || data.isRiver() || data.distanceToCenter() <= 40.0
					|| isInsideEtheriaStructure(0, x, z))
				continue;
			
			BlockPos pos = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
			BlockState ground = level.m_8055_(pos.m_7495_());
			if (!level.m_8055_(pos).m_60795_())
				continue;
			if (!ground.m_60713_(Blocks.f_50440_) && !ground.m_60713_(Blocks.f_152544_)
					&& !ground.m_60713_(Blocks.f_152549_))
				continue;
			int theme = data.theme();
			
			// The HydroTheme arrays are indexed by theme and must cover every theme value
			// getTerrainData returns.
			if (random.m_188503_(100) < HydroTheme.TREE_CHANCE[theme]) {
				int r = random.m_188503_(100);
				switch (theme) {
					case HydroTheme.MEADOW:
						placeTree(level, TreeFeatures.f_195125_, pos, random);
						break;
					case HydroTheme.MARSH:
						placeTree(level, TreeFeatures.f_195137_, pos, random);
						break;
					case HydroTheme.GROVE:
						placeTree(level, r < 45 ? TreeFeatures.f_195123_
								: r < 80 ? TreeFeatures.f_195130_ : TreeFeatures.f_195139_, pos, random);
						break;
				}
			} else if ((theme == HydroTheme.GROVE || theme == HydroTheme.MARSH) && random.m_188503_(100) < 8) {
				placeFallenLog(level, pos, random);
			} else if (random.m_188503_(100) < HydroTheme.BOULDER_CHANCE[theme])
				placeBoulder(level, pos, random);
		}
	}
	
	/**
	 * For each footprint column inside this chunk whose bottom layer is not air, fills up to 4
	 * blocks below with f_50493_. It stops at the first m_60804_ block. Example: box minY 69 fills
	 * 68 down to 65.
	 */
	private void fillFoundation(WorldGenLevel level, BoundingBox box, BoundingBox chunkBox) {
		BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
		int minX = Math.max(box.m_162395_(), chunkBox.m_162395_());
		int maxX = Math.min(box.m_162399_(), chunkBox.m_162399_());
		int minZ = Math.max(box.m_162398_(), chunkBox.m_162398_());
		int maxZ = Math.min(box.m_162401_(), chunkBox.m_162401_());
		
		for (int x = minX; x <= maxX; x++)
			for (int z = minZ; z <= maxZ; z++) {
				if (level.m_8055_(p.m_122178_(x, box.m_162396_(), z)).m_60795_())
					continue;
				for (int y = box.m_162396_() - 1; y > box.m_162396_() - 5; y--) {
					BlockState state = level.m_8055_(p.m_122178_(x, y, z));
					if (state.m_60804_(level, p))
						break;
					level.m_7731_(p, Blocks.f_50493_.m_49966_(), 2);
				}
			}
	}
	
	/**
	 * A missing feature key places nothing.
	 */
	private void placeTree(WorldGenLevel level, ResourceKey<ConfiguredFeature<?, ?>> key, BlockPos pos, RandomSource random) {
		level.m_9598_().m_175515_(Registries.f_256911_)
				.m_203636_(key).ifPresent(holder -> holder.m_203334_().m_224953_(level, this, random, pos));
	}

	private void placeBoulder(WorldGenLevel level, BlockPos base, RandomSource random) {
		int rx = 1 + random.m_188503_(2), ry = 1 + random.m_188503_(2), rz = 1 + random.m_188503_(2);
		// Top-down, so the block above is already set when moss is decided, and only exposed top
		// cells get f_152544_ (40%).
		for (int dy = ry; dy >= -ry; dy--)
			for (int dx = -rx; dx <= rx; dx++)
				for (int dz = -rz; dz <= rz; dz++) {
					double d = (double) (dx * dx) / (rx * rx) + (double) (dy * dy) / (ry * ry)
							+ (double) (dz * dz) / (rz * rz);
					// The threshold is jittered by ±0.2 for a rough ellipsoid with radii 1..2 per
					// axis.
					if (d > 1.0 + (random.m_188500_() - 0.5) * 0.4)
						continue;
					
					BlockPos p = base.m_7918_(dx, dy, dz);
					BlockState existing = level.m_8055_(p);
					// Only air, replaceable blocks or the BlockTags.f_144274_ tag are overwritten.
					if (!existing.m_60795_() && !existing.m_247087_() && !existing.m_204336_(BlockTags.f_144274_))
						continue;
					
					BlockState state;
					if (dy >= 0 && level.m_8055_(p.m_7494_()).m_60795_() && random.m_188503_(100) < 40)
						state = Blocks.f_152544_.m_49966_();
					else {
						float n = random.m_188501_();
						state = n < 0.5F ? Blocks.f_50069_.m_49966_()
								: n < 0.75F ? Blocks.f_50122_.m_49966_()
								: n < 0.9F ? Blocks.f_50228_.m_49966_() : Blocks.f_152497_.m_49966_();
					}
					level.m_7731_(p, state, 2);
				}
	}

	/**
	 * r is 0..99. Uncovered rolls leave pos empty: 10% for MEADOW, 50% for HIGHLAND, 29% for
	 * MARSH and GROVE.
	 */
	private void plantGroundCover(WorldGenLevel level, BlockPos pos, int theme, RandomSource random) {
		int r = random.m_188503_(100);
		switch (theme) {
			case HydroTheme.MEADOW:
				if (r < 35) {
					level.m_7731_(pos, Blocks.f_50034_.m_49966_(), 2);
				} else if (r < 50) {
					placeTall(level, pos, Blocks.f_50359_);
				} else if (r < 90) {
					BlockState[] flowers = {
						Blocks.f_50112_.m_49966_(),
						Blocks.f_50111_.m_49966_(),
						Blocks.f_50121_.m_49966_(),
						Blocks.f_50115_.m_49966_(),
						Blocks.f_50120_.m_49966_()
					};
					level.m_7731_(pos, flowers[random.m_188503_(flowers.length)], 2);
				}
				break;
			case HydroTheme.HIGHLAND:
				if (r < 35) {
					level.m_7731_(pos, Blocks.f_50034_.m_49966_(), 2);
				} else if (r < 45) {
					level.m_7731_(pos, Blocks.f_50035_.m_49966_(), 2);
				} else if (r < 50) {
					level.m_7731_(pos, Blocks.f_50115_.m_49966_(), 2);
				}
				break;
			case HydroTheme.MARSH:
				if (r < 25) {
					level.m_7731_(pos, Blocks.f_50034_.m_49966_(), 2);
				} else if (r < 40) {
					placeTall(level, pos, Blocks.f_50359_);
				} else if (r < 55) {
					level.m_7731_(pos, Blocks.f_50035_.m_49966_(), 2);
				} else if (r < 63) {
					placeTall(level, pos, Blocks.f_50360_);
				} else if (r < 71) {
					level.m_7731_(pos, Blocks.f_50113_.m_49966_(), 2);
				}
				break;
			case HydroTheme.GROVE:
				if (r < 25) {
					level.m_7731_(pos, Blocks.f_50034_.m_49966_(), 2);
				} else if (r < 50) {
					level.m_7731_(pos, Blocks.f_50035_.m_49966_(), 2);
				} else if (r < 60) {
					placeTall(level, pos, Blocks.f_50360_);
				} else if (r < 65) {
					level.m_7731_(pos, (random.m_188499_() ? Blocks.f_152541_ : Blocks.f_152542_).m_49966_(), 2);
				} else if (r < 71) {
					level.m_7731_(pos, Blocks.f_50071_.m_49966_(), 2);
				}
				break;
		}
	}
	
	/**
	 * Half-open: x from chunkWorldX up to chunkWorldX + 15.
	 */
	private static boolean inChunk(int x, int z, int chunkWorldX, int chunkWorldZ) {
	    return x >= chunkWorldX && x < chunkWorldX + 16 && z >= chunkWorldZ && z < chunkWorldZ + 16;
	}
	
	/**
	 * Horizontal test only, since each distance is taken at the structure's own Y. Fixed
	 * structures use (exclusionRadius + 15)²; for 24 that is 39² = 1521.
	 */
	public static boolean isInsideEtheriaStructure(long worldSeed, int worldX, int worldZ) {
	    for (FixedStructureData fixedData : FIXED_LOCATIONS) {
	        if (fixedData.position.m_203198_(worldX + 0.5, fixedData.position.m_123342_(), worldZ + 0.5) < Math.pow(fixedData.exclusionRadius + 15.0, 2.0)) {
	            return true;
	        }
	    }
	    
	    for (BlockPos structurePos : LARGE_STRUCTURE_POSITIONS) {
	        // 900 = 30².
	        if (structurePos.m_203198_(worldX + 0.5, structurePos.m_123342_(), worldZ + 0.5) < 900.0) {
	            return true;
	        }
	    }

	    for (BlockPos structurePos : SMALL_STRUCTURE_POSITIONS) {
	        // 324 = 18².
	        if (structurePos.m_203198_(worldX + 0.5, structurePos.m_123342_(), worldZ + 0.5) < 324.0) {
	            return true;
	        }
	    }

	    for (BlockPos structurePos : LARGE_CAVE_STRUCTURE_POSITIONS) {
	        if (structurePos.m_203198_(worldX + 0.5, structurePos.m_123342_(), worldZ + 0.5) < 900.0) {
	            return true;
	        }
	    }

	    for (BlockPos structurePos : SMALL_CAVE_STRUCTURE_POSITIONS) {
	        if (structurePos.m_203198_(worldX + 0.5, structurePos.m_123342_(), worldZ + 0.5) < 324.0) {
	            return true;
	        }
	    }
	    
	    return false;
	}
	
	/**
	 * Returns the Y just above the first m_60804_ block below the OCEAN_FLOOR_WG height that is
	 * neither a plant nor f_50126_. Falls back to 63.
	 */
	private int detectPureHorizonLevel(WorldGenLevel level, int x, int z) {
	    int searchY = level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, x, z);
	    while (searchY > this.m_142062_()) {
	        BlockPos targetPos = new BlockPos(x, searchY - 1, z);
	        BlockState blockState = level.m_8055_(targetPos);
	        if (blockState.m_60804_(level, targetPos) && !isProblematicGrassFoliage(blockState) && !blockState.m_60713_(Blocks.f_50126_)) {
	            return searchY;
	        }
	        searchY--;
	    }
	    return this.m_6337_();
	}

    /**
     * Same search starting from y 5. Falls back to −35.
     */
    private int detectCaveFloorLevel(WorldGenLevel level, int x, int z) {
        int searchY = 5;
        while (searchY > this.m_142062_()) {
            BlockPos targetPos = new BlockPos(x, searchY - 1, z);
            BlockState blockState = level.m_8055_(targetPos);
            if (blockState.m_60804_(level, targetPos) && !blockState.m_60713_(Blocks.f_50126_) && !isProblematicGrassFoliage(blockState)) {
                return searchY;
            }
            searchY--;
        }
        return -35;
    }
    
    /**
     * A log 3 to 5 long along X or Z. It stops at the first occupied or unsupported cell and gets
     * f_152543_ on top 1 in 3 times.
     */
    private void placeFallenLog(WorldGenLevel level, BlockPos start, RandomSource random) {
        Direction.Axis axis = random.m_188499_() ? Direction.Axis.X : Direction.Axis.Z;
        int length = 3 + random.m_188503_(3);
        for (int i = 0; i < length; i++) {
            BlockPos p = axis == Direction.Axis.X ? start.m_7918_(i, 0, 0) : start.m_7918_(0, 0, i);
            if (!level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7495_()).m_280296_()) {
                break;
            }
            level.m_7731_(p, Blocks.f_49999_.m_49966_().m_61124_(BlockStateProperties.f_61365_, axis), 2);
            if (random.m_188503_(3) == 0 && level.m_8055_(p.m_7494_()).m_60795_()) {
                level.m_7731_(p.m_7494_(), Blocks.f_152543_.m_49966_(), 2);
            }
        }
    }
}
