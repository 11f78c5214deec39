/*
 * A block that holds one stack in its attached RunicPedestalTile and drops that stack as an item
 * entity when emptied or removed. A main-hand use either loads a RuneItem into an empty tile or,
 * when the player passes the m_6144_ check, spawns the stored stack at the player and clears the
 * tile. Either way, the tile is then flagged and the level notified. Replacing the block with a
 * different block spawns any non-empty stack at the block's position before the parent removal
 * runs. The block also reports the ETHER element, a MageMicon chapter, and an eleven-box shape.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.tiles.RunicPedestalTile;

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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

public class RunicPedestal extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {
    public RunicPedestal() {
        super(Properties.m_284310_()
                .m_60953_(state -> 0)
                .m_60999_()
                .m_60978_(3)
                .m_60918_(SoundType.f_56730_)
                .m_60955_());
    }

    @Override
    @NotNull
    public List<ItemStack> m_49635_(BlockState pState, LootParams.Builder pParams) {
        // Always drops exactly one item of this block, whatever the loot parameters hold.
        return List.of(new ItemStack(this));
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, @NotNull BlockState pState) {
        // Each placed pedestal gets its own tile, which owns the stored stack.
        return new RunicPedestalTile(pPos, pState);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        // Uses from the other hand return FAIL before the tile is read.
        if (pHand != InteractionHand.MAIN_HAND) return InteractionResult.FAIL;

        if (pLevel.m_7702_(pPos) instanceof RunicPedestalTile tile) {
            var hand = pPlayer.m_21205_();
            var stack = tile.getStack();
            // Captured before any change so that the notify call below can pass both the old and
            // the current state.
            var oldState = pLevel.m_8055_(pPos);

            // Loading happens only when the tile's stack passes m_41619_ and the held item is a
            // RuneItem; the tile stores the result of m_41620_(1) on the held stack.
            if (stack.m_41619_() && hand.m_41720_() instanceof RuneItem) {
                tile.setStack(hand.m_41620_(1));
            } else if (pPlayer.m_6144_()) {
                pLevel.m_7967_(new ItemEntity(pLevel, pPlayer.m_20185_(), pPlayer.m_20186_(), pPlayer.m_20189_(), stack));
                tile.setStack(ItemStack.f_41583_);
            }

            // Runs on every main-hand use that reaches a tile, even when neither branch changed
            // the stack.
            tile.m_6596_();
            pLevel.m_7260_(pPos, oldState, pLevel.m_8055_(pPos), 3);

            return InteractionResult.PASS;
        }

        return InteractionResult.FAIL;
    }

    @Mod.EventBusSubscriber
    public static class Events
    {
        @SubscribeEvent
        public void onBlockRightClick(PlayerInteractEvent.RightClickBlock event)
        {
        }
    }

    @Override
    public void m_6810_(BlockState state, @NotNull Level worldIn, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a different block triggers the drop, so state changes within this same block keep
        // the stored stack.
        if (!state.m_60713_(newState.m_60734_())) {
            if (worldIn.m_7702_(pos) instanceof RunicPedestalTile tile) {
                var stack = tile.getStack();
                // A null stack or one that passes m_41619_ spawns nothing; the drop sits at the
                // block's integer corner, without a 0.5 offset.
                if (stack != null && !stack.m_41619_()) {
                    worldIn.m_7967_(new ItemEntity(worldIn, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack));
                }
            }
        }
        // The tile is read before delegating, so the stack is fetched before the parent removal
        // logic runs.
        super.m_6810_(state, worldIn, pos, newState, isMoving);
    }

    @NotNull
    @Override
    public VoxelShape m_5940_(@NotNull BlockState state, @NotNull BlockGetter reader, @NotNull BlockPos data,
                              @NotNull CollisionContext condition) {
        // Builds a union from pixel boxes on a 0–16 grid: a 10×3×10 base, a step from y 3 to 5, a
        // central column up to y 11, four corner posts up to y 9, and four 1-pixel rails at y
        // 10.4–11.4. The boxes are folded pairwise with Shapes.m_83113_ and BooleanOp.f_82695_.
        // The stream always has eleven elements, so get() always has a value, and the shape is
        // rebuilt on each call.
        return Stream.of(
                Block.m_49796_(3, 0, 3, 13, 3, 13),
                Block.m_49796_(4.5, 3, 4.5, 11.5, 5, 11.5),
                Block.m_49796_(5.5, 5, 5.5, 10.5 , 11, 10.5), 
                Block.m_49796_(4, 3, 4 , 6, 9, 6), 
                Block.m_49796_(10, 3, 4, 12, 9, 6), 
                Block.m_49796_(10, 3, 10, 12, 9, 12), 
                Block.m_49796_(4, 3, 10, 6, 9, 12),
                Block.m_49796_(6, 10.4, 10.2, 10, 11.4, 11.2),
                Block.m_49796_(4.8, 10.4, 6, 5.8, 11.4, 10),
                Block.m_49796_(6, 10.4, 4.8, 10, 11.4, 5.8),
                Block.m_49796_(10.2, 10.4, 6, 11.2, 11.4, 10))
                .reduce((v1, v2) -> { return Shapes.m_83113_(v1, v2, BooleanOp.f_82695_); }).get();
    }

    @Override
    public Chapter getChapter() {
        // The chapter is looked up by two string keys on every call.
        return MageMiconUtils.getChapter("ether_constructs", "ritual_fundamentals");
    }
}
