/*
 * Defines the management altar block: a non-occluding block with light level 7, backed by a
 * ControlAltarTile that ticks through ControlAltarTile::tick. Using it while holding an adaptation
 * item, without sneaking, puts a one-item copy of that item into the tile on the server. Any other
 * use opens a MiconScreen in altar mode on the client, bound to the tile. When the block is
 * replaced by a different block, the server spills the tile's stored items. Its drops fall back to
 * one altar when the loot table yields nothing.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.client.gui.MiconScreen;
import it.callefen.etheria.items.base.IAltarControlItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.ControlAltarTile;

import java.util.HashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

public class ControlAltar extends Block implements EntityBlock, IAltarControlItem, IMageMiconEntryItem {
    public ControlAltar() {
        super(Properties.m_284310_()
                .m_60953_(bs -> 7)
                .m_60978_(1.5f)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
        );

    }

    /**
     * Accepts only three block items, the KOR_LUNAR_TREE, ETHER_ANVIL and ETHER_COLLECTOR blocks
     * from BlockRegistry, compared by item identity; an empty stack returns false before any item
     * is looked up.
     */
    public static boolean isAdaptationItem(ItemStack stack) {
        if (stack.m_41619_()) return false;

        return stack.m_41720_() == BlockRegistry.KOR_LUNAR_TREE.get().m_5456_()
            || stack.m_41720_() == BlockRegistry.ETHER_ANVIL.get().m_5456_()
            || stack.m_41720_() == BlockRegistry.ETHER_COLLECTOR.get().m_5456_();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack held = player.m_21120_(hand);

        // Sneaking skips insertion, so a sneaking player holding an adaptation item falls through
        // to opening the screen; the same happens when the tile refuses the item through
        // canAddItem.
        if (!player.m_6144_() && isAdaptationItem(held)) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ControlAltarTile altar && altar.canAddItem(held)) {
                // Only the server changes the tile: from a held stack of 5, a one-item copy goes
                // to the altar and the stack drops to 4, unless the player has creative
                // instant-build ability, in which case it stays at 5.
                if (!level.f_46443_) {
                    ItemStack single = held.m_41777_();
                    single.m_41764_(1);
                    altar.addItem(single);

                    if (!player.m_150110_().f_35937_) {
                        held.m_41774_(1);
                    }
                }
                // Returns success on the client and consume on the server, so both sides treat the
                // insertion as handled and the screen does not open.
                return InteractionResult.m_19078_(level.f_46443_);
            }
        }

        // The screen exists only on the client, so the server just consumes the interaction.
        if (level.f_46443_) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ControlAltarTile altar) {
                openMageMicon(altar);
            }
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.CONSUME;
    }

    /**
     * Client-only: builds the screen from an empty map, flags it as an altar view and links it to
     * the tile before displaying it.
     */
    @OnlyIn(Dist.CLIENT)
    private void openMageMicon(ControlAltarTile tile) {
        MiconScreen micon = new MiconScreen(new HashMap<>());
        micon.isAltar = true;
        micon.setAltarTile(tile);
        Minecraft.m_91087_().m_91152_(micon);
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
        return new ControlAltarTile(blockPos, blockState);
    }

    @Override
    public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the CONTROL_ALTAR tile type gets a ticker; any other type gets null and does not
        // tick.
        return blockEntityType == TileRegistry.CONTROL_ALTAR.get() ? ControlAltarTile::tick : null;
    }

    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // A state change that keeps the same block skips both the spill and the parent call, so
        // stored items survive property changes.
        if(!pState.m_60713_(pNewState.m_60734_())) {
            if (!pLevel.f_46443_) {
                BlockEntity be = pLevel.m_7702_(pPos);
                if (be instanceof ControlAltarTile altar) {
                    // Drops a copy of each non-empty stack at the block's corner position, then
                    // clears the list so the same contents cannot spill twice.
                    for (ItemStack stack : altar.getItems())
                        if (!stack.m_41619_())
                            Containers.m_18992_(pLevel, pPos.m_123341_(), pPos.m_123342_(), pPos.m_123343_(), stack.m_41777_());
                    altar.getItems().clear();
                }
            }
            super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
        }
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = super.m_49635_(state, builder);

        // When the loot table yields nothing, the altar still drops one of itself.
        if (!drops.isEmpty()) return drops;

        return List.of(new ItemStack(this));
    }

    @Override
    public String getAltarId() {
        return "control_altar";
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "altar_of_management");
    }
}
