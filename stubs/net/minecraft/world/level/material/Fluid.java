// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.material.Fluid.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.Blocks;

public class Fluid {
    private final FluidState defaultState;

    protected Fluid() {
        this.defaultState = new FluidState(this, false);
    }

    /** defaultFluidState */
    public final FluidState m_76145_() {
        return defaultState;
    }

    /** getTickDelay */
    public int m_6718_(LevelReader level) {
        // The empty fluid is built from this class and reports 5; vanilla's empty fluid reports 0.
        return 5;
    }

    /** createLegacyBlock: the block holding this fluid */
    protected BlockState m_5804_(FluidState state) {
        return Blocks.f_50016_.m_49966_();
    }

    /** isSource */
    public boolean m_7444_(FluidState state) {
        return false;
    }

    /** getAmount */
    public int m_7430_(FluidState state) {
        return 0;
    }
}
