// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (decides in which chunks a structure set starts).
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Optional;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

/**
 * Subclasses say whether a chunk is a placement chunk. CODEC reads {"type": "<placement type id>",
 * ...fields} through the worldgen/structure_placement registry.
 */
public abstract class StructurePlacement {
    /** How a placement thins out its chunks; only DEFAULT (no thinning) is used. */
    public enum FrequencyReductionMethod {
        DEFAULT
    }

    /** Locate offset, frequency reduction, frequency, salt and exclusion zone (none is used here). */
    protected StructurePlacement(Vec3i locateOffset, FrequencyReductionMethod frequencyReductionMethod, float frequency, int salt, Optional<?> exclusionZone) {
    }

    /** Whether a structure of this placement starts in the chunk. */
    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return isPlacementChunk(state, chunkX, chunkZ);
    }

    protected abstract boolean isPlacementChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    /** The registered type (its codec encodes this placement); null when the subclass gives none. */
    public StructurePlacementType<?> type() {
        return null;
    }
}
