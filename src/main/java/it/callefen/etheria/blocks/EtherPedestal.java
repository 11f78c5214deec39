/*
 * Runs a waterloggable block that holds one item stack in an EtherPedestalTile. A main-hand use
 * puts one item from the held stack onto an empty pedestal, or hands the stored stack back to the
 * player, merging it when it fits. The WATERLOGGED flag is set at placement from the fluid in that
 * spot, reported back as the block's fluid state, and used to schedule fluid ticks when neighbours
 * change. When the block is replaced by a different block, the stored stack is spilled before the
 * normal removal, and ticking is routed to EtherPedestalTile.tick.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.blocks.base.ElementBlock;
import it.callefen.etheria.items.base.IEtherPedestal;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherPedestalTile;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class EtherPedestal extends ElementBlock implements EntityBlock, IEtherPedestal, IMageMiconEntryItem, SimpleWaterloggedBlock {

    /**
     * Registered in m_7926_ and defaulted in the constructor; setting it on a state whose
     * definition lacks it would throw.
     */
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.f_61362_;

    public EtherPedestal() {
        super(BlockBehaviour.Properties
                .m_284310_()
                .m_60953_((t) -> 0)
                .m_60999_()
                .m_60978_(3.0F)
                .m_60918_(SoundType.f_56742_)
                .m_60955_());

        // The default state starts dry; m_5573_ sets the real value when the block is placed.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(WATERLOGGED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        pBuilder.m_61104_(WATERLOGGED);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        FluidState fluidState = context.m_43725_().m_6425_(context.m_8083_());
        // True only when the fluid at the placement position is exactly Fluids.f_76193_; any other
        // fluid, or none, leaves it false.
        return this.m_49966_().m_61124_(WATERLOGGED, fluidState.m_76152_() == Fluids.f_76193_);
    }

    @NotNull
    @Override
    public FluidState m_5888_(BlockState pState) {
        // A waterlogged state reports that fluid's m_76068_(false) state, and a dry one defers to
        // the parent.
        return pState.m_61143_(WATERLOGGED) ? Fluids.f_76193_.m_76068_(false) : super.m_5888_(pState);
    }

    @NotNull
    @Override
    public BlockState m_7417_(BlockState pState, Direction pDirection, BlockState pNeighborState, LevelAccessor pLevel, BlockPos pCurrentPos, BlockPos pNeighborPos) {
        // Schedules a tick for the held fluid, using that fluid's own delay, so it keeps reacting
        // to neighbour changes.
        if (pState.m_61143_(WATERLOGGED))
            pLevel.m_186469_(pCurrentPos, Fluids.f_76193_, Fluids.f_76193_.m_6718_(pLevel));
        return super.m_7417_(pState, pDirection, pNeighborState, pLevel, pCurrentPos, pNeighborPos);
    }

    @Override
    @NotNull
    public List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        // Always exactly one pedestal item, whatever the loot parameters; the stored stack is not
        // in this list because m_6810_ spills it.
        return List.of(new ItemStack(this));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        // Uses the same TileRegistry entry that m_142354_ compares against, so the created tile
        // gets a ticker.
        return new EtherPedestalTile(TileRegistry.ETHER_PEDESTAL.get(), blockPos, blockState);
    }

    @Override
    public void m_6810_(BlockState state, @NotNull Level level, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
        // If the new state is still this block (for example only WATERLOGGED changed), nothing is
        // spilled and the parent is not called, so the tile and its item stay.
        if (state.m_60713_(newState.m_60734_())) return;
        if (level.m_7702_(pos) instanceof EtherPedestalTile tile) {
            ItemStack inventoryStack = tile.getItemStack();
            if (inventoryStack != null && !inventoryStack.m_41619_()) {
                // The stack drops at the block's integer corner coordinates.
                Containers.m_18992_(level,
                        pos.m_123341_(),
                        pos.m_123342_(),
                        pos.m_123343_(),
                        inventoryStack);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand calls pass, so only the main hand inserts or removes and one click acts once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        if (level.m_7702_(pos) instanceof EtherPedestalTile tile) {
            // A blocked tile refuses both inserting and removing.
            if (tile.isBlocked()) return InteractionResult.FAIL;

            ItemStack handStack = player.m_21205_();
            ItemStack tileStack = tile.getItemStack();

            // An empty tile takes an item; a filled tile gives its stack back.
            if (tileStack.m_41619_()) {
                if (handStack.m_41619_()) {
                    return InteractionResult.PASS;
                } else {
                    if (!level.f_46443_) {
                        ItemStack placed;
                        // When the player's m_150110_().f_35937_ flag is set, one item is copied
                        // and the hand keeps its count; otherwise one is split off, so a held 16
                        // becomes 15 with 1 on the pedestal.
                        if (player.m_150110_().f_35937_) {
                            placed = handStack.m_255036_(1);
                        } else {
                            placed = handStack.m_41620_(1);
                        }
                        tile.setItemStack(placed);
                        // Marks the tile changed and sends a block update with the same old and
                        // new state, so the new contents are saved and re-sent.
                        tile.m_6596_();
                        level.m_7260_(pos, state, state, 3);
                        level.m_5594_(null, pos, SoundEvents.f_12013_, SoundSource.BLOCKS, 1.0f, 1.0f);
                    }
                    // Both sides report a result from m_19078_, but the stack only changes when
                    // level.f_46443_ is false.
                    return InteractionResult.m_19078_(level.f_46443_);
                }
            } else {
                if (!level.f_46443_) {
                    // Copied before the tile is cleared, so the stack handed back does not depend
                    // on what setItemStack does with the old one.
                    ItemStack removed = tileStack.m_41777_();
                    tile.setItemStack(ItemStack.f_41583_);
                    tile.m_6596_();
                    level.m_7260_(pos, state, state, 3);
                    if (handStack.m_41619_()) {
                        player.m_21008_(hand, removed);
                        // The pitch is ((a - b) * 0.7 + 1) * 2 for two random draws a and b; equal
                        // draws give exactly 2.0.
                        level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.2F,
                                ((level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.7F + 1.0F) * 2.0F);
                    } else {
                        // Merges only if the stacks match and the total fits the held stack's
                        // limit: a held 60 plus a removed 1 with a limit of 64 becomes 61, while a
                        // total past the limit goes to the inventory instead.
                        if (ItemStack.m_150942_(handStack, removed) && handStack.m_41613_() + removed.m_41613_() <= handStack.m_41741_()) {
                            handStack.m_41769_(removed.m_41613_());
                            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.2F,
                                    ((level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.7F + 1.0F) * 2.0F);
                        } else {
                            player.m_150109_().m_150079_(removed);
                        }
                    }
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }
        // Reached only when the position holds no pedestal tile.
        return InteractionResult.PASS;
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // Box from 1 to 15 on x and z and from 0 to 15 in height, in sixteenths of a block.
        return Block.m_49796_(1, 0, 1, 15, 15, 15);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Any other block entity type gets null, meaning no ticker.
        if (TileRegistry.ETHER_PEDESTAL.get() == pBlockEntityType) {
            return EtherPedestalTile::tick;
        }
        return null;
    }

    @Override
    public @NotNull RenderShape m_7514_(@NotNull BlockState state) {
        // Drawing is left to the block entity rendering path rather than a static block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "ritual_fundamentals");
    }
}
