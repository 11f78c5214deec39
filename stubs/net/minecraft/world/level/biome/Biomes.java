// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.biome.Biomes (keys of vanilla biomes).
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two keys here; Minecraft declares every vanilla biome.
 */
public class Biomes {
    /** THE_VOID */
    public static final ResourceKey<Biome> f_48202_ = register("the_void");
    public static final ResourceKey<Biome> PLAINS = register("plains");

    private static ResourceKey<Biome> register(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", name));
    }
}
