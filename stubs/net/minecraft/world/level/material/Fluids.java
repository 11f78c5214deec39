// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.material.Fluids (empty, water and lava, registered under minecraft ids).
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lava and flowing lava, which vanilla registers, are absent from this stub.
 */
public class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = register("empty", new Fluid());
    /** FLOWING_WATER */
    public static final FlowingFluid f_76192_ = register("flowing_water",
            new FlowingFluid(false, () -> Fluids.f_76193_, () -> Fluids.f_76192_, () -> Blocks.f_49990_.m_49966_(), 5));
    /** WATER */
    public static final FlowingFluid f_76193_ = register("water",
            new FlowingFluid(true, () -> Fluids.f_76193_, () -> Fluids.f_76192_, () -> Blocks.f_49990_.m_49966_(), 5));

    static {
        var tags = ForgeRegistries.FLUIDS.tags();
        if (tags != null) {
            tags.addToTag(net.minecraft.tags.FluidTags.f_13131_, java.util.List.of(f_76193_, f_76192_));
        }
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        ForgeRegistries.FLUIDS.register(new ResourceLocation("minecraft", name), fluid);
        return fluid;
    }
}
