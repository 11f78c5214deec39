/*
 * A waterloggable block with a light level of 7, a 12×12 footprint and a height of 13 pixels,
 * emitting the same Source-coloured particles as the lotus. Its only state property, WATERLOGGED,
 * defaults to false and is set at placement from the fluid at the target position. While the
 * property is true, neighbour updates schedule a water tick and the block reports water as its
 * fluid.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SourceCoralBlock extends Block implements SimpleWaterloggedBlock {
    /**
     * Reuses the shared block-state property instance rather than defining a new one.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;
    public SourceCoralBlock() {
        super(Properties.m_284310_()
                .m_60999_()
                .m_60913_(1.5F, 6.0F)
                .m_60918_(SoundType.f_56753_)
                .m_60953_(state -> 7)
        );
        // This works because the state definition filled by m_7926_ is built during the parent
        // constructor, so WATERLOGGED already exists when the default state is set.
        this.m_49959_((BlockState)((BlockState)(Object) this.f_49792_.m_61090_()).m_61124_(WATERLOGGED, false));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Without this registration, setting WATERLOGGED in the constructor or at placement would
        // fail, because the property would not belong to the state definition.
        pBuilder.m_61104_(new Property[]{WATERLOGGED});
    }

    public BlockState m_5573_(BlockPlaceContext pContext) {
        FluidState fluidstate = pContext.m_43725_().m_6425_(pContext.m_8083_());
        // True only when the fluid type at the placement position equals Fluids.f_76193_; any
        // other fluid or air gives false.
        return (BlockState)this.m_49966_().m_61124_(WATERLOGGED, fluidstate.m_76152_() == Fluids.f_76193_);
    }

    @Override
    public BlockState m_7417_(BlockState pState, Direction pDirection, BlockState pNeighborState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pNeighborPos) {
        // While waterlogged, each neighbour update schedules a tick of that fluid, using its own
        // m_6718_ delay, before deferring to the parent.
        if ((Boolean)pState.m_61143_(WATERLOGGED)) {
            pLevel.m_186469_(pCurrentPos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(pLevel));
        }

        return super.m_7417_(pState, pDirection, pNeighborState, pLevel, pCurrentPos, pNeighborPos);
    }

    @Override
    public FluidState m_5888_(BlockState pState) {
        // Waterlogged states report that fluid's m_76068_(false) state; other states fall back to
        // the parent's fluid.
        return (Boolean)pState.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(pState);
    }

    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // The box spans pixels 2 to 14 on x and z and 0 to 13 on y.
        return Block.m_49796_(2.0, 0.0, 2.0, 14.0, 13.0, 14.0);
    }


    public void m_214162_(BlockState pState, Level pLevel, BlockPos pPos, RandomSource pRandom) {
        // This matches the lotus logic: one call in five spawns a particle, placed 0.2 to 0.8
        // across the block as drawn.
        if (pRandom.m_188503_(5) == 0) {
            double x = pPos.m_123341_() + 0.2 + pRandom.m_188500_() * 0.6;
            double y = pPos.m_123342_() + 0.2 + pRandom.m_188500_() * 0.5;
            double z = pPos.m_123343_() + 0.2 + pRandom.m_188500_() * 0.6;
            pLevel.m_7106_(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.SOURCE), 0.2f, 15, 0.02F), x, y, z, 0.0, 0.02, 0.0);
        }
    }
}
