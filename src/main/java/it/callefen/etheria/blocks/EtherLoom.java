/*
 * Ether-element block that runs a weaving session through its EtherLoomTile and that tile's loom
 * manager. Right-clicking an idle, empty loom with an ILoomItem moves up to ten of those items
 * into the tile and starts a LEGENDARY session with the item's loom id. While the session is
 * active or finished, right-clicks only warn, and a Forge event handler cancels breaking. The
 * manager is bound to the server level and position both on placement and before each start. When
 * the block is replaced, the held stack drops only if no session is active.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IElementItem;
import it.callefen.etheria.items.base.ILoomItem;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.loom.data.LoomType;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.EtherLoomTile;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

// Tessitore Etereo
public class EtherLoom extends Block implements EntityBlock, IElementItem, IMageMiconEntryItem {
    public EtherLoom() {
        // Config: luce 4, durezza 1.5, nessuna occlusione.
        super(BlockBehaviour.Properties.m_284310_().m_60953_(s -> 4).m_60978_(1.5F).m_60918_(SoundType.f_56730_).m_60955_());
    }

    @Override
    public @NotNull List<ItemStack> m_49635_(BlockState blockState, LootParams.Builder builder) {
        // This always drops exactly one loom block, whatever the tool or loot context. The tile's
        // stack is handled separately in the removal hook below.
        return List.of(new ItemStack(this));
    }

    @Override
    public @Nullable BlockEntity m_142194_(BlockPos blockPos, @NotNull BlockState blockState) {
        return new EtherLoomTile(blockPos, blockState);
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    /**
     * The annotation registers this class on the Forge event bus, so the static handler runs for
     * every block break in any level. The tile check then narrows it to looms.
     */
    @Mod.EventBusSubscriber
    public static class Events {
        @SubscribeEvent
        public static void onBlockBreack(BlockEvent.BreakEvent event) {
            LevelAccessor level = event.getLevel();
            BlockPos pos = event.getPos();
            // Cancelling the break while a session is active or finished keeps the block and its
            // tile, with the session state they hold, in the world.
            if (level.m_7702_(pos) instanceof EtherLoomTile tile) {
                if (tile.getEtherLoomManager().isActive || tile.getEtherLoomManager().isFinished()) {
                    event.setCanceled(true);
                }
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The handler only acts when the position holds an EtherLoomTile. Otherwise PASS lets
        // other handlers run.
        if (level.m_7702_(pos) instanceof EtherLoomTile tile) {
            // The insert-and-start flow runs only while the manager is neither active nor
            // finished. The outer else branch covers the busy case.
            if (!tile.getEtherLoomManager().isActive && !tile.getEtherLoomManager().isFinished()) {
                ItemStack handStack = player.m_21120_(hand);

                if (tile.getStack().m_41619_()) {
                    if (handStack.m_41720_() instanceof ILoomItem item) {
                        // inserimento item filo dell'etere nel loom
                        if (level.f_46443_) {
                            return InteractionResult.SUCCESS;
                        }

                        // Example: a hand stack of 25 gives size 10, so the tile gets a copy of 10
                        // and the hand keeps 15. A stack of 4 moves all 4 and empties the hand.
                        // The copy is taken before the hand shrinks, so it still holds the
                        // original item and tag.
                        int size = Math.min(handStack.m_41613_(), 10); // massimo 10 item contemporaneamente

                        ItemStack tileStack = handStack.m_41777_();
                        tileStack.m_41764_(size);

                        handStack.m_41774_(size);

                        tile.setStack(tileStack);

                        // Setup binds the manager to this level and position right before start,
                        // which receives the moved count as its count argument.
                        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
                            tile.getEtherLoomManager().setup(serverLevel, pos);
                            tile.getEtherLoomManager().start(serverPlayer, LoomType.LEGENDARY, item.getLoomId(), size);

                            player.m_5661_(
                                    Component.m_237115_("etheria.gacha.start").m_130940_(ChatFormatting.LIGHT_PURPLE),
                                    true
                            );
                        }

                        // Marking the tile changed and sending a block update with flag 3 saves
                        // the new stack and pushes it to clients.
                        tile.m_6596_();
                        level.m_7260_(pos, state, level.m_8055_(pos), 3);
                        return InteractionResult.CONSUME;
                    } else {
                        // An empty loom with a non-loom item in hand does nothing, so PASS lets
                        // the held item's own use run.
                        return InteractionResult.PASS;
                    }
                } else {
                    // A loom that still holds a loom stack starts a session from that stored
                    // stack's item and count, without taking anything from the hand.
                    if (tile.getStack().m_41720_() instanceof ILoomItem item) {
                        if (level.f_46443_) {
                            return InteractionResult.SUCCESS;
                        }

                        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
                            tile.getEtherLoomManager().setup(serverLevel, pos);
                            tile.getEtherLoomManager().start(serverPlayer, LoomType.LEGENDARY, item.getLoomId(), tile.getStack().m_41613_());

                            player.m_5661_(
                                    Component.m_237115_("etheria.gacha.start").m_130940_(ChatFormatting.LIGHT_PURPLE),
                                    true
                            );
                        }

                        tile.m_6596_();
                        level.m_7260_(pos, state, level.m_8055_(pos), 3);
                        return InteractionResult.CONSUME;
                    } else {
                        // A stored stack that is not an ILoomItem is cleared on the server, and no
                        // session starts.
                        if (!level.f_46443_) {
                            tile.setStack(ItemStack.f_41583_);
                            tile.m_6596_();
                            level.m_7260_(pos, state, level.m_8055_(pos), 3);
                        }

                        // This gives SUCCESS on the client and CONSUME on the server.
                        return InteractionResult.m_19078_(level.f_46443_);
                    }
                }
            } else {
                // For a busy loom the warning goes to the action bar, on the server only. It is
                // shown for the main hand, or for the off hand only when that hand holds a loom
                // item.
                if (!level.f_46443_ && (hand == InteractionHand.MAIN_HAND || player.m_21120_(hand).m_41720_() instanceof ILoomItem)) {
                    player.m_5661_(
                            Component.m_237115_("etheria.gacha.warn").m_130940_(ChatFormatting.RED),
                            true
                    );
                }

                return InteractionResult.m_19078_(level.f_46443_);
            }
        } else {
            return InteractionResult.PASS;
        }
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // After the normal placement handling, the server-side manager is bound to this level and
        // the tile's own position, so a loom is ready before its first click.
        super.m_6807_(state, level, pos, oldState, isMoving);

        if (level.m_7702_(pos) instanceof EtherLoomTile tile) {
            if (level instanceof ServerLevel serverLevel) {
                tile.getEtherLoomManager().setup(serverLevel, tile.m_58899_());
            }
        }
    }

    @Override
    public void m_6810_(BlockState state, @NotNull Level worldIn, @NotNull BlockPos pos, BlockState newState, boolean isMoving) {
        // This only runs when the block is replaced by a different block, not when the same block
        // only changes state.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity tileEntity = worldIn.m_7702_(pos);
            if (tileEntity instanceof EtherLoomTile tile) {
                ItemStack stack = tile.getStack();
                // The stored stack drops only when no session is active. It is spawned at the
                // block's integer corner coordinates, and the null check covers a tile with no
                // stack set.
                if (!tile.getEtherLoomManager().isActive && stack != null && !stack.m_41619_()) {
                    worldIn.m_7967_(new ItemEntity(worldIn, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), stack));
                }
            }
        }

        // The superclass is called last, so the tile can still be read above before the superclass
        // handling removes the block entity.
        super.m_6810_(state, worldIn, pos, newState, isMoving);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // Only the registered loom type gets the tile's static tick; any other type gets null.
        return (TileRegistry.ETHER_LOOM.get() == blockEntityType) ? EtherLoomTile::tick : null;
    }

    @Override
    public Chapter getChapter() {
        // The guide entry is the altar_of_wishes page in the basics chapter.
        return MageMiconUtils.getChapter("basics", "altar_of_wishes");
    }
}
