// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.StructureType (a registered kind of structure; gives its codec).
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
