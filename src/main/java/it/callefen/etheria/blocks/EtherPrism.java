/*
 * Runs a block whose EtherPrismTile keeps a list of artefact stacks. A main-hand use either pops
 * the last stack and spawns it at the player's position, or adds one IArtefactItem from the held
 * stack, up to 4 stacks or 8 when the tile is in enigma mode. Breaking the block by a player for
 * whom m_7500_ is false drops the prism carrying its tile data without the stored stacks, which
 * m_6810_ spills separately when the block is replaced. The inherited ENIGMA property starts
 * false, and ticking is routed to EtherPrismTile.tick.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.blocks.base.DropWithNbtBlock;
import it.callefen.etheria.blocks.base.IEnigmaBlock;
import it.callefen.etheria.items.base.IArtefactItem;
import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.IEtherPedestal;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherPrismTile;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class EtherPrism extends DropWithNbtBlock implements EntityBlock, IEtherPedestal, IElementItem, IEnigmaBlock, IMageMiconEntryItem {
    
    public EtherPrism() {
        super(BlockBehaviour.Properties
                .m_284310_()
                .m_60953_((t) -> 0)
                .m_60999_()
                .m_60978_(3.0F)
                .m_60918_(SoundType.f_56742_)
                .m_60955_());

        // ENIGMA is declared in a parent type, not here; it defaults to false.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(ENIGMA, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> pBuilder) {
        // Without this registration the default-state line in the constructor would fail.
        pBuilder.m_61104_(ENIGMA);
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos pos, BlockState blockState) {
        // The tile takes only the position and state; m_142354_ matches ticking against
        // TileRegistry.ETHER_PRISM.
        return new EtherPrismTile(pos, blockState);
    }

    @Override
    public void m_6810_(BlockState state, @NotNull Level level, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
        // A state change that keeps this block returns early, keeping all stacks and skipping the
        // parent.
        if (state.m_60713_(newState.m_60734_())) return;
        if (level.m_7702_(pos) instanceof EtherPrismTile tile) {
            // Every non-null, non-empty stack is spilled on its own at the block's corner
            // coordinates.
            for (ItemStack stack : tile.getItemStacks()) {
                if (stack != null && !stack.m_41619_()) {
                    Containers.m_18992_(level,
                            pos.m_123341_(),
                            pos.m_123342_(),
                            pos.m_123343_(),
                            stack);
                }
            }
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public void m_5707_(Level pLevel, BlockPos pPos, BlockState pState, Player pPlayer) {
        if (!pLevel.f_46443_) {
            // Only when a block entity exists and the player's m_7500_ is false.
            if (pLevel.m_7702_(pPos) != null && !pPlayer.m_7500_()) {
                ItemStack drop = new ItemStack(this);
                CompoundTag c = pLevel.m_7702_(pPos).m_187482_();
                // Removing the itemStacks key means the dropped block carries the tile's other
                // data but not the stacks, which m_6810_ already spills, so they are not
                // duplicated.
                c.m_128473_("itemStacks");
                drop.m_41784_().m_128365_("BlockEntityTag", c);
                m_49840_(pLevel, pPos, drop);
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState blockState, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult blockHit) {
        // Off-hand uses fail here, where the pedestal would pass.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.FAIL;

        if (level.m_7702_(pos) instanceof EtherPrismTile tile) {
            ItemStack handStack = player.m_21205_();
            // Captured before any change so the update sent below has a before and after state.
            BlockState oldState = level.m_8055_(pos);
            List<ItemStack> itemStacks = tile.getItemStacks();
            // With m_6144_ set, removal is last in, first out: with three stacks, the third added
            // comes out first.
            if (player.m_6144_() && !itemStacks.isEmpty()) {
                ItemStack is = itemStacks.remove(itemStacks.size() - 1);
                level.m_7967_(new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), is));
            } else if (!handStack.m_41619_() && handStack.m_41720_() instanceof IArtefactItem && itemStacks.size() < (tile.isEnigma() ? 8 : 4)) {
                itemStacks.add(handStack.m_41620_(1));
            }
            // Marked and updated even when neither branch changed anything, and CONSUME is
            // returned for every click that reaches a prism tile.
            tile.m_6596_();
            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
            return InteractionResult.CONSUME;
        }

        return InteractionResult.FAIL;
    }

    @Override
    public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
        // Box from 2 to 14 on x and z and 10 sixteenths high.
        return Block.m_49796_(2, 0, 2, 14, 10, 14);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // Other block entity types get no ticker.
        if (TileRegistry.ETHER_PRISM.get() == pBlockEntityType) {
            return EtherPrismTile::tick;
        }
        return null;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("ether_constructs", "ritual_fundamentals");
    }
}
