/*
 * Defines the cryo seal pedestal: an unlit, non-occluding element block that holds one item in a
 * SealPedestalTile ticked by SealPedestalTile::tick. A main-hand use puts one item from the hand
 * into an empty pedestal. Sneaking while the pedestal is full ejects the stored item at the
 * player's position. After any use that reaches the tile, the tile is marked changed and a block
 * update goes out. Replacing the block with another block drops the stored stack, and the block
 * itself always drops one of itself.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.blocks.base.ElementBlock;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.SealPedestalTile;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class CryoSealPedestal extends ElementBlock implements EntityBlock, IMageMiconEntryItem {
    public CryoSealPedestal() {
        super(Properties.m_284310_()
                .m_60953_(bs -> 0)
                .m_60978_(3f)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
        );
    }

    @NotNull
    @Override
    public List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        return List.of(new ItemStack(this));
    }

    @Override
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new SealPedestalTile(TileRegistry.CRYO_SEAL_PEDESTAL.get(), blockPos, blockState);
    }

    @Override
    public void m_6810_(BlockState state, @NotNull Level level, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
        // Same-block state changes return early, so only a real replacement drops the stored item.
        if (state.m_60713_(newState.m_60734_())) return;

        if (level.m_7702_(pos) instanceof SealPedestalTile tile) {
            ItemStack inventoryStack = tile.getItemStack();
            // The stored stack is checked for null and emptiness before it is dropped at the
            // block's corner.
            if (inventoryStack != null && !inventoryStack.m_41619_()) {
                Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), inventoryStack);
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand uses fail, so each use is handled once, with the main hand.
        if(hand != InteractionHand.MAIN_HAND)
            return InteractionResult.FAIL;

        if (level.m_7702_(pos) instanceof SealPedestalTile tile) {
            ItemStack handStack = player.m_21205_();
            ItemStack tileStack = tile.getItemStack();

            // The state is read before the change so the update below can pass both old and new
            // states.
            BlockState oldState = level.m_8055_(pos);

            // Only take item if tile is empty
            if (tileStack.m_41619_()) {
                // Place stack into tile
                tile.setItemStack(handStack.m_41620_(1));
            } else {
                // If the player is sneaking, pop out any item in the pedestal
                if (player.m_6144_()) {
                    // Spawns the stored stack at the player's feet and then empties the tile;
                    // without sneaking, a full pedestal is left as it is.
                    level.m_7967_(new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), tileStack));
                    tile.setItemStack(ItemStack.f_41583_);
                }
            }

            // Marks the tile for saving and sends a block update with flags 3, so clients receive
            // the new item state.
            tile.m_6596_();
            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.FAIL;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        // Coordinates are in sixteenths of a block: the box is 14 wide by 12 high by 14 deep,
        // inset one unit on each side.
        return Block.m_49796_(1, 0, 1, 15, 12, 15);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the CRYO_SEAL_PEDESTAL type ticks; any other type gets null.
        if (TileRegistry.CRYO_SEAL_PEDESTAL.get() == blockEntityType) { return SealPedestalTile::tick; }
        else return null;
    }

    @Override
    public Element getElement() {
        return Element.CRYO;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "seal_pedestal");
    }
}
