// Stand-in for Minecraft 1.20.1: net.minecraft.tags.StructureTags (the tag keys the project uses; members are bound in the registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    /** village */
    public static final TagKey<Structure> f_215889_ = create(new ResourceLocation("village"));

    /** on_ocean_explorer_maps */
    public static final TagKey<Structure> f_215892_ = create(new ResourceLocation("on_ocean_explorer_maps"));

    private StructureTags() {
    }

    /** create(location) */
    public static TagKey<Structure> create(ResourceLocation location) {
        return TagKey.m_203882_(Registries.f_256944_, location);
    }
}
