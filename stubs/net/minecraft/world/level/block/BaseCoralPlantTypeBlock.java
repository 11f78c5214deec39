// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.BaseCoralPlantTypeBlock (coral plants and fans: waterlogged, on sturdy ground).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Lacks Minecraft's small coral hitbox and its updateShape water ticking; the default state is
 * waterlogged, as in Minecraft.
 */
public class BaseCoralPlantTypeBlock extends Block implements SimpleWaterloggedBlock {
    /** WATERLOGGED */
    public static final BooleanProperty f_49158_ = BlockStateProperties.f_61362_;

    public BaseCoralPlantTypeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(f_49158_, true));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_49158_);
    }

    /** canSurvive: on sturdy ground */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_280296_();
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(f_49158_) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }
}
