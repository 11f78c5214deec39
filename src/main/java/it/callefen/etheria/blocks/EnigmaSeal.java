/*
 * Defines a waterloggable seal block with light level 5, strength 999, tool-required drops and no
 * block entity. Its shape is a one-unit slab across the top of the block space, and it renders as
 * a normal model. Placing it in a water source waterlogs it, and the waterlogged state then
 * reports still water. Neighbour updates reschedule water ticks.
 */
package it.callefen.etheria.blocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnigmaSeal extends Block implements SimpleWaterloggedBlock {
    public EnigmaSeal() {
        super(Properties.m_284310_()
                .m_60953_(bs -> 5)
                .m_60999_()
                .m_60955_()
                .m_60978_(999f)
                .m_60918_(SoundType.f_56744_)
        );
        // WATERLOGGED is used before its declaring line, which works because static fields are set
        // when the class loads, before any constructor runs.
        m_49959_(m_49966_().m_61124_(WATERLOGGED, false));
    }

    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        FluidState fluidstate = context.m_43725_().m_6425_(context.m_8083_());
        // Flowing water does not count; only a water source at the placement position starts the
        // seal waterlogged.
        return m_49966_().m_61124_(WATERLOGGED, fluidstate.m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        if (pState.m_61143_(WATERLOGGED)) {
            // Keeps water flowing around a waterlogged seal after neighbour changes.
            pLevel.m_186469_(pCurrentPos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(pLevel));
        }
        return super.m_7417_(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(WATERLOGGED);
    }

    @Override
    public @NotNull VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // The box spans the full width and depth but only y 15 to 16, so the shape is the top
        // sixteenth of the block; the Optional wrapper returns the box unchanged.
        return Optional.of(Block.m_49796_(0, 15, 0, 16, 16, 16)).get();
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        return RenderShape.MODEL;
    }
}
