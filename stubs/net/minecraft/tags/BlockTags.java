// Stand-in for Minecraft 1.20.1: net.minecraft.tags.BlockTags (the tag keys the project uses; members are bound in the registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** dirt */
    public static final TagKey<Block> f_144274_ = create(new ResourceLocation("dirt"));

    /** sand */
    public static final TagKey<Block> f_13029_ = create(new ResourceLocation("sand"));

    /** leaves */
    public static final TagKey<Block> f_13035_ = create(new ResourceLocation("leaves"));

    /** flowers */
    public static final TagKey<Block> f_13041_ = create(new ResourceLocation("flowers"));

    /** logs */
    public static final TagKey<Block> f_13106_ = create(new ResourceLocation("logs"));

    /** mineable/pickaxe */
    public static final TagKey<Block> f_144282_ = create(new ResourceLocation("mineable/pickaxe"));

    private BlockTags() {
    }

    /** create(location) */
    public static TagKey<Block> create(ResourceLocation location) {
        return TagKey.m_203882_(Registries.f_256747_, location);
    }
}
