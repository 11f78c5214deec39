// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.material.FluidState (a fluid, source or flowing, falling or not).
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class FluidState {
    private final Fluid fluid;
    private final boolean falling;

    FluidState(Fluid fluid, boolean falling) {
        this.fluid = fluid;
        this.falling = falling;
    }

    /** getType */
    public Fluid m_76152_() {
        return fluid;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return fluid == Fluids.f_76191_;
    }

    /** isSource */
    public boolean m_76170_() {
        return fluid.m_7444_(this);
    }

    /** getAmount */
    public int m_76186_() {
        return fluid.m_7430_(this);
    }

    /** is(TagKey): asks the fluid registry's tag manager (water and flowing water are in minecraft:water) */
    public boolean m_205070_(TagKey<Fluid> tag) {
        var tags = ForgeRegistries.FLUIDS.tags();
        return tags != null && tags.getTag(tag).contains(fluid);
    }

    /** createLegacyBlock: the block holding this fluid */
    public BlockState m_76188_() {
        return fluid.m_5804_(this);
    }

    @Override
    public String toString() {
        return "FluidState{" + ForgeRegistries.FLUIDS.getKey(fluid) + (falling ? ", falling" : "") + "}";
    }
}
