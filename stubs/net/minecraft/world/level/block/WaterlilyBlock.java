// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.WaterlilyBlock (a plant placed on water).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WaterlilyBlock extends BushBlock {
    protected static final VoxelShape f_58160_ = Block.m_49796_(1.0, 0.0, 1.0, 15.0, 1.5, 15.0);

    public WaterlilyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return f_58160_;
    }

    /** mayPlaceOn: water (or ice) below */
    @Override
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) {
        // The game also requires no fluid in the block above; this stub skips that check.
        return level.m_6425_(pos).m_76152_() == Fluids.f_76193_ || state.m_60713_(Blocks.f_50126_);
    }
}
