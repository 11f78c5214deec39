// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.Structure (a kind of structure, kept in the worldgen/structure registry).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.GenerationStep;

/** Only identity matters here: starts of a structure are kept by the level's StructureManager. */
public class Structure {
    private final GenerationStep.Decoration step;

    public Structure(GenerationStep.Decoration step) {
        this.step = step;
    }
}
