// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType (a registered kind of structure placement; gives its codec).
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructurePlacementType<SP extends StructurePlacement> {
    Codec<SP> codec();
}
