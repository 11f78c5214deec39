/*
 * Defines a block whose EtherDistributorTile holds one item stack and receives every tick through
 * the ticker. A main-hand use inserts one item from the hand if the tile is empty and the held
 * item is an IEtherEntryItem. Failing that, it takes the stored stack out at the player's
 * position. After either case the tile is marked and a block update is sent. When the block is
 * replaced by a different block the stored stack is spawned at the block position.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.tiles.EtherDistributorTile;

import java.util.List;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class EtherDistributor extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {
    public EtherDistributor() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60953_(s -> 0)
                .m_60999_()
                .m_60978_(3.0f)
                .m_60918_(SoundType.f_56730_)
                .m_60955_()
        );
    }

    @Override
    @NotNull
    public List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        return List.of(new ItemStack(this));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos blockPos, @NotNull BlockState blockState) {
        return new EtherDistributorTile(blockPos, blockState);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Off-hand uses return FAIL, as does a position with no distributor tile.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.FAIL;

        BlockEntity tile = level.m_7702_(pos);
        if (!(tile instanceof EtherDistributorTile distributorTile)) return InteractionResult.FAIL;

        ItemStack handStack = player.m_21205_();
        ItemStack tileStack = distributorTile.getItemStack();
        BlockState oldState = level.m_8055_(pos);
        boolean acted = false;

        // Insertion happens only into an empty tile and only for IEtherEntryItem items, moving one
        // item off the held stack.
        if (tileStack.m_41619_() && handStack.m_41720_() instanceof IEtherEntryItem) {
            distributorTile.setItemStack(handStack.m_41620_(1));
            acted = true;
        } else if (player.m_6144_()) {
            level.m_7967_(new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), tileStack));
            distributorTile.setItemStack(ItemStack.f_41583_);
            acted = true;
        }

        // Marking and the block update run even when nothing changed, so every main-hand use that
        // reaches this point sends an update.
        distributorTile.m_6596_();
        level.m_7260_(pos, oldState, level.m_8055_(pos), 3);

        // Returns SUCCESS after inserting or removing an item, PASS otherwise.
        return acted ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    public void m_6810_(BlockState state, @NotNull Level worldIn, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
        // Comparing blocks rather than states keeps the stored stack through state changes on the
        // same block; only replacement by a different block spawns it.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity tile = worldIn.m_7702_(pos);
            if (tile instanceof EtherDistributorTile distributorTile) {
                ItemStack stack = distributorTile.getItemStack();
                if (stack != null && !stack.m_41619_()) {
                    // The stack is read from the tile before the superclass call and spawned at
                    // the block's corner coordinates.
                    worldIn.m_7967_(new ItemEntity(worldIn, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack));
                }
            }
        }
        super.m_6810_(state, worldIn, pos, newState, isMoving);
    }

    @Override
    @NotNull
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos pos, @NotNull CollisionContext context) {
        VoxelShape base = Block.m_49796_(3, 0, 3, 13, 3, 13);
        // All three boxes are centred on 8: the base spans 3 to 13, the spire 4.5 to 11.5 and the
        // jewel 5.5 to 10.5.
        VoxelShape spire = Block.m_49796_(4.5f, 3, 4.5f, 11.5f, 5, 11.5f);
        VoxelShape jewel = Block.m_49796_(5.5f, 5, 5.5f, 10.5f, 11, 10.5f);

        VoxelShape[] shapes = new VoxelShape[] { base, spire, jewel };

        // Merging a non-empty array with reduce always yields a value, so get() cannot throw.
        return Stream.of(shapes)
                .reduce((v1, v2) -> Shapes.m_83113_(v1, v2, BooleanOp.f_82695_))
                .get();
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState blockState, BlockEntityType<T> blockEntityType) {
        return (level_, blockPos, blockState_, t) -> {
            if (t instanceof EtherDistributorTile distributorTile) {
                // Ticks the tile with the level given to getTicker rather than the lambda's own
                // level parameter.
                distributorTile.tick(level, blockPos, blockState_);
            }
        };
    }

    @Override
    @NotNull
    public RenderShape m_7514_(@NotNull BlockState state) {
        // The look comes from the block entity rendering rather than a static block model.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public Chapter getChapter() {
        // Shares its MageMicon chapter with EtherAltar.
        return MageMiconUtils.getChapter("ether_constructs", "ritual_fundamentals");
    }
}
