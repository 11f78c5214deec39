// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType.
package net.minecraft.world.level.levelgen.structure.placement;

public class StructurePlacementType<T> {
}
