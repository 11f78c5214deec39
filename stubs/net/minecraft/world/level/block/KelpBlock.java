// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.KelpBlock (the growing top of kelp).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class KelpBlock extends Block {
    /** AGE */
    public static final IntegerProperty f_53924_ = BlockStateProperties.f_61411_;

    public KelpBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Age is registered, but nothing in this stub grows; the game's kelp grows upward on
        // random ticks.
        builder.m_61104_(f_53924_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return Fluids.f_76193_.m_76068_(false);
    }
}
