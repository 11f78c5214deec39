// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.LiquidBlock (water and lava blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(properties.m_278788_().m_280170_().m_60910_());
        this.fluid = fluid;
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // This stub always gives a source; the game maps its LEVEL property, absent here, to
        // flowing states.
        return fluid.m_76068_(false);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
