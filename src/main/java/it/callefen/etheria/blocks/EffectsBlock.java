/*
 * Defines an invisible, non-occluding block with strength 10000 that hosts an EffectsTile ticked
 * by EffectsTile::tick. It also carries a WATERLOGGED state so it can sit in water. Placing it in
 * a water source sets the flag, and while the flag is set the block reports a still water source.
 * Neighbour updates reschedule the water tick so the surrounding water keeps flowing.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EffectsTile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

import org.jetbrains.annotations.Nullable;

public class EffectsBlock extends Block implements EntityBlock, SimpleWaterloggedBlock {
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public EffectsBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60955_()
                .m_60978_(10000.f)
                .m_60918_(SoundType.f_56742_)
                .m_60977_()
        );
        // The default state starts dry; WATERLOGGED must also be added in the state definition
        // below, or setting it here would fail.
        m_49959_(m_49966_().m_61124_(WATERLOGGED, false));
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        FluidState fluidstate = context.m_43725_().m_6425_(context.m_8083_());
        // Only a water source at the clicked position counts, because flowing water is a different
        // fluid; in flowing water or any other fluid the block is placed dry.
        return m_49966_().m_61124_(WATERLOGGED, fluidstate.m_76152_() == Fluids.f_76193_);
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        // A waterlogged block reports a still, non-falling water source, so the world treats the
        // space as water.
        return state.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(state);
    }

    @Override
    public BlockState m_7417_(BlockState pState, Direction pFacing, BlockState pFacingState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pFacingPos) {
        if (pState.m_61143_(WATERLOGGED)) {
            // Schedules a water tick after each neighbour change so adjacent water can spread into
            // or out of the block.
            pLevel.m_186469_(pCurrentPos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(pLevel));
        }
        return super.m_7417_(pState, pFacing, pFacingState, pLevel, pCurrentPos, pFacingPos);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(WATERLOGGED);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Nothing is drawn for the block itself.
        return RenderShape.INVISIBLE;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new EffectsTile(blockPos, blockState);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the EFFECTS tile type gets a ticker.
        return blockEntityType == TileRegistry.EFFECTS.get() ? EffectsTile::tick : null;
    }

}
