// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.material.FlowingFluid (water and lava: a source and a flowing variant).
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    private final boolean source;
    private final Supplier<FlowingFluid> sourceFluid;
    private final Supplier<FlowingFluid> flowingFluid;
    private final Supplier<BlockState> block;
    private final int tickDelay;
    private final FluidState falling;

    public FlowingFluid(boolean source, Supplier<FlowingFluid> sourceFluid, Supplier<FlowingFluid> flowingFluid, Supplier<BlockState> block, int tickDelay) {
        this.source = source;
        this.sourceFluid = sourceFluid;
        this.flowingFluid = flowingFluid;
        this.block = block;
        this.tickDelay = tickDelay;
        this.falling = new FluidState(this, true);
    }

    /** getSource(falling) */
    public FluidState m_76068_(boolean falling) {
        FlowingFluid s = sourceFluid.get();
        return falling ? s.falling : s.m_76145_();
    }

    @Override
    public int m_6718_(net.minecraft.world.level.LevelReader level) {
        return tickDelay;
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
        return block.get();
    }

    @Override
    public boolean m_7444_(FluidState state) {
        return source;
    }

    @Override
    public int m_7430_(FluidState state) {
        // Flowing fluid always reports 7 here; vanilla reads the state's level property.
        return source ? 8 : 7;
    }
}
