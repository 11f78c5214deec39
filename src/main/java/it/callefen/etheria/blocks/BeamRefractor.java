/*
 * Ether-element beam refractor block with an animated tile. It matches the beam emitter in its
 * properties, outline and book chapter, but it has no use handler, so it cannot be turned by hand.
 * The tile ticks through BeamRefractorTile.tick.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.BeamRefractorTile;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class BeamRefractor extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {

    /**
     * No light, strength 3, and the correct tool is needed to drop it; these are the same settings
     * as the beam emitter.
     */
    public BeamRefractor() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(state -> 0)
                .m_60999_()
                .m_60978_(3.0F)
                .m_60918_(SoundType.f_56742_));
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new BeamRefractorTile(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        // Ticks only for the registered refractor tile type; any other type gets null.
        return TileRegistry.BEAM_REFRACTOR.get() == type ? BeamRefractorTile::tick : null;
    }

    @Override
    @NotNull
    public RenderShape m_7514_(@NotNull BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Chapter getChapter() {
        // Points to the same chapter as the beam emitter, so both blocks open the same book entry.
        return MageMiconUtils.getChapter("ether_constructs", "trials");
    }

    @Override
    @NotNull
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // The outline is 8 by 7 by 8 sixteenths, from 4 to 12 on x and z and from 2 to 9 on y, the
        // same box the beam emitter uses.
        return Optional.of(Block.m_49796_(4, 2, 4, 12, 9, 12)).get();
    }
}
