// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.SeaPickleBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * mayPlaceOn is inherited in this stub, so pickles need the bush ground blocks; the game accepts
 * any block with a solid top.
 */
public class SeaPickleBlock extends BushBlock implements SimpleWaterloggedBlock {
    /** PICKLES */
    public static final IntegerProperty f_56074_ = BlockStateProperties.f_61425_;
    /** WATERLOGGED */
    public static final BooleanProperty f_56075_ = BlockStateProperties.f_61362_;

    public SeaPickleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_56074_, 1).m_61124_(f_56075_, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56074_, f_56075_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_56075_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }
}
