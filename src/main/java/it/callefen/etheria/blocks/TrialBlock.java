/*
 * Defines a block carrying a TRIAL_SPAWNER_STATE value, starting INACTIVE, and backed by a
 * TrialTile from TileRegistry.TRIAL, which it ticks through TrialTile::tick. On the server a click
 * turns the tile's direction one quarter clockwise and, when a spawn egg is held, sets the tile's
 * entity type from the egg and uses up one egg. StateAccessor declares the methods for setting,
 * reading and marking that state.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.trial.TrialState;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.TrialTile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class TrialBlock extends BaseEntityBlock implements IMageMiconEntryItem {
    public static final EnumProperty<TrialState> TRIAL_SPAWNER_STATE = EnumProperty.m_61587_("trial_spawner_state", TrialState.class);

    public TrialBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> 4)
                .m_60978_(1200f)
                .m_60918_(SoundType.f_56730_)
                .m_60955_());
        // Needs TRIAL_SPAWNER_STATE registered in m_7926_ before the default INACTIVE value can be
        // set.
        this.m_49959_((BlockState)((BlockState)this.f_49792_.m_61090_()).m_61124_(TRIAL_SPAWNER_STATE, TrialState.INACTIVE));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(TRIAL_SPAWNER_STATE);
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return ((BlockEntityType)TileRegistry.TRIAL.get()).m_155264_(pos, state);
    }

    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker is given only for the TRIAL tile type and null for any other type.
        return TileRegistry.TRIAL.get() == type ? TrialTile::tick : null;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack heldItem = player.m_21120_(hand);

        if (!level.f_46443_) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof TrialTile tile) {
                // Every click rotates, even one that also applies a spawn egg.
                tile.setDirection(getNextDirection(tile.getDirection()));
                // The egg both sets the tile's entity type and is consumed, one per click.
                if (heldItem.m_41720_() instanceof SpawnEggItem item) {
                    ((TrialTile) blockEntity).setEntityType(item.m_43228_(null));
                    heldItem.m_41774_(1);
                }
            }
        }

        // SUCCESS is returned on both sides, also when no TrialTile is found at pos.
        return InteractionResult.SUCCESS;
    }

    private Direction getNextDirection(Direction current) {
        return switch (current) {
            case NORTH -> Direction.EAST;
            case EAST -> Direction.SOUTH;
            case SOUTH -> Direction.WEST;
            case WEST -> Direction.NORTH;
            // UP and DOWN are not on the horizontal cycle, so they reset to NORTH; NORTH then goes
            // to EAST, SOUTH, WEST and back.
            default -> Direction.NORTH;
        };
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "trials");
    }

    /**
     * The methods here let a caller change the TrialState through a Level, read it back, and call
     * markUpdated after a change.
     */
    public interface StateAccessor {
        void setState(Level level, TrialState state);
        TrialState getState();
        void markUpdated();
    }
}
