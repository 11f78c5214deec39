/*
 * Ether-element beam emitter block with an animated tile. Each use turns its facing a quarter step
 * clockwise on the server and replays a one-shot rotate animation. The tile ticks through
 * BeamEmitterTile.tick, and the block has a small fixed outline and links to the ether constructs
 * trials chapter. It emits no light, has strength 3 and needs the correct tool to drop.
 */
package it.callefen.etheria.blocks;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.BeamEmitterTile;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class BeamEmitter extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {

    public BeamEmitter() {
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
        return new BeamEmitterTile(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(@NotNull Level level, @NotNull BlockState state, @NotNull BlockEntityType<T> type) {
        return TileRegistry.BEAM_EMITTER.get() == type ? BeamEmitterTile::tick : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The direction changes only on the server and reaches clients through the tile, so a
        // change made only on the client would not persist.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof BeamEmitterTile tile) {
            tile.setDirection(getNextDirection(tile.getDirection()));
        }

        // The animation restarts on both sides with no side check; stopping first makes a repeated
        // click replay the rotation from the beginning.
        if (level.m_7702_(pos) instanceof BeamEmitterTile tile) {
            // The animation set is looked up from storage on every click; if that file has no
            // "rotate" entry, the animation passed in here will be missing.
            AnimationSet animSet = AnimationStorage.getAnimationSet(new ResourceLocation("etheria", "animations/beam_emitter.animation.json"));
            tile.getController().stopAnimation("anim");
            tile.getController().startAnimation("anim", animSet.get("rotate"), LoopMode.ONCE);
        }

        // SUCCESS is returned even when no BeamEmitterTile exists at the position.
        return InteractionResult.SUCCESS;
    }

    /**
     * Cycles NORTH, EAST, SOUTH, WEST and back to NORTH; UP, DOWN and any other value reset to
     * NORTH, so the beam always ends up horizontal after one click.
     */
    private Direction getNextDirection(Direction current) {
        return switch (current) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            default -> Direction.NORTH;
        };
    }

    @Override
    @NotNull
    public RenderShape m_7514_(@NotNull BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "trials");
    }

    @Override
    @NotNull
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        // Block.box takes sixteenths of a block, so the outline spans 4 to 12 on x and z and 2 to
        // 9 on y, which is half a block wide, centred and raised off the floor. The Optional
        // wrapper passes the box through unchanged.
        return Optional.of(Block.m_49796_(4, 2, 4, 12, 9, 12)).get();
    }
}
