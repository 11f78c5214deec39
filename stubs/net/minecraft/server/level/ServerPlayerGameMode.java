// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerPlayerGameMode (the player's game mode, and the host's use/break actions that post the Forge interact and break events).
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    @Nullable
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.f_9245_ = player;
    }

    public GameType m_9290_() { return gameModeForPlayer; }

    /** Changes the mode; false when it is already that mode. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        mode.m_46398_(f_9245_.m_150110_());
        return true;
    }

    /**
     * Right click on a block: posts RightClickBlock (cancelled -> its cancellation result), then the
     * block's use (unless sneaking with an item, or denied), then the item's useOn.
     */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return event.getCancellationResult();
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        boolean bypass = player.m_36341_() && holding;
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !bypass) {
            BlockState state = level.m_8055_(pos);
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (result != InteractionResult.PASS && result != InteractionResult.FAIL) return result;
        }
        if (!stack.m_41619_() && event.getUseItem() != Event.Result.DENY && !player.m_36335_().m_41519_(stack.m_41720_())) {
            return stack.m_41661_(new UseOnContext(player, hand, hit));
        }
        return InteractionResult.PASS;
    }

    /** Right click with an item in the air: posts RightClickItem, then the item's use. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return event.getCancellationResult();
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        stack.m_41720_().m_7203_(level, player, hand);
        return InteractionResult.SUCCESS;
    }

    /**
     * Breaks a block as this player: BlockEvent.BreakEvent (cancelled -> false), then the block's
     * playerWillDestroy, removal, destroy, and (unless creative) playerDestroy, which drops the loot.
     */
    public boolean m_9280_(BlockPos pos) {
        Level level = f_9245_.m_9236_();
        BlockState state = level.m_8055_(pos);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, f_9245_);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        var blockEntity = level.m_7702_(pos);
        var block = state.m_60734_();
        block.m_5707_(level, pos, state, f_9245_);
        boolean removed = level.m_7471_(pos, false);
        if (removed) block.m_6786_(level, pos, state);
        if (removed && !gameModeForPlayer.m_46407_()) {
            ItemStack tool = f_9245_.m_21205_().m_41777_();
            block.m_6240_(level, f_9245_, pos, state, blockEntity, tool);
        }
        return removed;
    }
}
