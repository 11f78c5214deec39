// Stand-in for Minecraft 1.20.1: net.minecraft.core.particles.ParticleTypes (the vanilla particle types the project uses, registered under minecraft:<field id>; f_123752_ is the item type, f_123794_ the block type).
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("f_123744_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123747_ = register("f_123747_", new SimpleParticleType(false));
    /**
     * A plain ParticleType, so its codec method gives null. In Minecraft, both the item type and
     * the block type (below) return codecs of their options.
     */
    public static final ParticleType<ItemParticleOption> f_123752_ = register("f_123752_", new ParticleType<>(false, ItemParticleOption.f_123701_));
    public static final SimpleParticleType f_123756_ = register("f_123756_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123762_ = register("f_123762_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = register("f_123766_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123769_ = register("f_123769_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123772_ = register("f_123772_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123777_ = register("f_123777_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123778_ = register("f_123778_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123783_ = register("f_123783_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123790_ = register("f_123790_", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> f_123794_ = register("f_123794_", new ParticleType<>(false, BlockParticleOption.f_123624_));
    public static final SimpleParticleType f_123795_ = register("f_123795_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123796_ = register("f_123796_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("f_123797_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123798_ = register("f_123798_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123803_ = register("f_123803_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123804_ = register("f_123804_", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = register("f_123812_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175821_ = register("f_175821_", new SimpleParticleType(false));
    public static final SimpleParticleType f_175830_ = register("f_175830_", new SimpleParticleType(false));

    private static <T extends ParticleType<?>> T register(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
