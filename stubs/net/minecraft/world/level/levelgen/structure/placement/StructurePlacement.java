// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (decides in which chunks a structure set starts).
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.resources.ResourceLocation;

/**
 * Subclasses say whether a chunk is a placement chunk. CODEC reads {"type": "<placement type id>",
 * ...fields} through the worldgen/structure_placement registry.
 */
public class StructurePlacement {
    protected StructurePlacement() {
    }

    /** Whether a structure of this placement starts in the chunk, for the world seed. */
    public boolean isStructureChunk(long seed, int chunkX, int chunkZ) {
        return false;
    }

    /** The registered type (its codec encodes this placement); null when the subclass gives none. */
    public StructurePlacementType<?> type() {
        return null;
    }
}
