/*
 * Carries an altar position from client to server and, on the server thread, puts an item into or
 * takes one out of the EtherAltarTile there, or asks the tile's ritual manager to start a ritual
 * and shows the returned text to the player in red. The position is the only payload, so the
 * buffer constructor and encode must stay in step. After any branch, handle re-initialises the
 * ritual manager, marks the tile changed and sends a block update so clients see the new stack.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.tiles.EtherAltarTile;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class StartRitualPacket {

    private final BlockPos pos;

    public StartRitualPacket(FriendlyByteBuf buf) {
        pos = buf.m_130135_();
    }

    public StartRitualPacket(BlockPos pos) {
        this.pos = pos;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();

        // A null sender means no player sent this, so false is returned and nothing is queued.
        if (player == null) return false;

        // The world changes run later on the main thread through enqueueWork; player is captured
        // from outside the lambda.
        ctx.get().enqueueWork(() -> {
        Level level = player.m_9236_();

        // Nothing is touched unless the level check on pos passes and the player's measure to pos
        // stays within 64.0.
        if (!level.m_46749_(pos) || player.m_20238_(Vec3.m_82512_(pos)) > 64.0) return;

        // Any other block entity, or none, is left alone.
        if (level.m_46745_(pos).m_5685_(pos, LevelChunk.EntityCreationType.IMMEDIATE) instanceof EtherAltarTile tile) {
            level.m_7702_(pos);
            ItemStack playerStack = player.m_21205_();
            ItemStack tileStack = tile.getStack();

            // The state is taken before any change so the final update call gets both the old and
            // the new state.
            BlockState oldState = level.m_8055_(pos);

            // For an empty altar, the tile gets the result of m_41620_(1) called on the player's
            // own stack object, so the check below sees the reduced stack; the ritual starts at
            // once only when that leaves the player's stack empty, otherwise the item just sits in
            // the altar.
            if (tileStack.m_41619_()) {
                tile.setStack(playerStack.m_41620_(1));

                if (playerStack.m_41619_()) {
                    player.m_5661_(Component.m_237113_(tile.getRitualManager().startRitual(player)).m_130940_(ChatFormatting.RED), true);
                }
            } else if (player.m_6144_()) {
                level.m_7967_(new ItemEntity(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), tileStack));
                tile.setStack(ItemStack.f_41583_);
            } else {
                player.m_5661_(Component.m_237113_(tile.getRitualManager().startRitual(player)).m_130940_(ChatFormatting.RED), true);
            }

            // init runs after every branch, including the drop, but only when the level is a
            // ServerLevel.
            if (level instanceof ServerLevel serverLevel) {
                tile.getRitualManager().init(serverLevel, tile.m_58899_());
            }

            tile.m_6596_();

            level.m_7260_(pos, oldState, level.m_8055_(pos), 3);
        }
        });

        return true;
    }
}
