// Stand-in for Minecraft 1.20.1: net.minecraft.data.worldgen.features.TreeFeatures (keys of vanilla tree configured features; the stand-in registers no trees, so they resolve only if something registers them).
package net.minecraft.data.worldgen.features;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public class TreeFeatures {
    /** OAK */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195123_ = key("oak");
    /** BIRCH */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195125_ = key("birch");
    /** FANCY_OAK */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195130_ = key("fancy_oak");
    /** SWAMP_OAK */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195137_ = key("swamp_oak");
    /** AZALEA_TREE */
    public static final ResourceKey<ConfiguredFeature<?, ?>> f_195139_ = key("azalea_tree");

    private static ResourceKey<ConfiguredFeature<?, ?>> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("minecraft", name));
    }
}
