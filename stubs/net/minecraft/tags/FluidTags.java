// Stand-in for Minecraft 1.20.1: net.minecraft.tags.FluidTags (the tag keys the project uses; members are bound in the registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    /** water */
    public static final TagKey<Fluid> f_13131_ = create(new ResourceLocation("water"));

    private FluidTags() {
    }

    /** create(location) */
    public static TagKey<Fluid> create(ResourceLocation location) {
        return TagKey.m_203882_(Registries.f_256808_, location);
    }
}
