/*
 * Places a structure set in one fixed chunk, whose coordinates CODEC reads from JSON into two
 * final fields. The base class asks isPlacementChunk, which passes the level seed to
 * isStructureChunk, and that method ignores the seed and compares the coordinates. The superclass
 * gets a frequency of 1.0F, salt 0 and an empty exclusion zone.
 */
package it.callefen.etheria.world.structures.data;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.etheria.registry.FeatureRegistry;

import net.minecraft.core.Vec3i;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;

/**
 * Structure placement "etheria:fixed_chunk": the structure set starts in exactly one chunk, given
 * by chunk coordinates, whatever the seed. Read from
 * {@code {"type": "etheria:fixed_chunk", "chunk_x": 0, "chunk_z": 0}}.
 */
public class FixedChunkPlacement extends StructurePlacement {

    /**
     * Both keys are required fields, so a placement entry missing either one fails to decode.
     */
    public static final Codec<FixedChunkPlacement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("chunk_x").forGetter(FixedChunkPlacement::getChunkX),
            Codec.INT.fieldOf("chunk_z").forGetter(FixedChunkPlacement::getChunkZ)
    ).apply(instance, FixedChunkPlacement::new));

    private final int chunkX;
    private final int chunkZ;

    public FixedChunkPlacement(int chunkX, int chunkZ) {
        super(Vec3i.f_123288_, StructurePlacement.FrequencyReductionMethod.DEFAULT, 1.0F, 0, Optional.empty());
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    /**
     * Example: with chunk_x 2 and chunk_z -3, only chunk (2, -3) passes, which covers block x 32
     * to 47 and z -48 to -33, whatever the seed.
     */
    public boolean isStructureChunk(long seed, int chunkX, int chunkZ) {
        return chunkX == this.chunkX && chunkZ == this.chunkZ;
    }

    @Override
    protected boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return isStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
    }

    @Override
    public StructurePlacementType<?> type() {
        // The placement type must already be registered under FIXED_CHUNK before this is called.
        return FeatureRegistry.FIXED_CHUNK.get();
    }
}
