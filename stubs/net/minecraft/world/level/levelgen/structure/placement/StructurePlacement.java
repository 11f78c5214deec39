// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.placement.StructurePlacement (decides in which chunks a structure set starts).
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

/**
 * Subclasses say whether a chunk is a placement chunk. CODEC reads {"type": "<placement type id>",
 * ...fields} through the worldgen/structure_placement registry.
 */
public class StructurePlacement {
    public static final Codec<StructurePlacement> CODEC = RegistryCodecs.ID.<StructurePlacementType<?>>comapFlatMap(
            id -> {
                ForgeRegistry<StructurePlacementType<?>> registry = RegistryManager.get(Registries.f_256888_);
                StructurePlacementType<?> type = registry.getValue(id);
                return type == null ? DataResult.error(() -> "Unknown structure placement type: " + id) : DataResult.success(type);
            },
            type -> RegistryManager.get(Registries.f_256888_).getKey(type)
    ).<StructurePlacement>dispatch(StructurePlacement::type, type -> type.codec());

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
