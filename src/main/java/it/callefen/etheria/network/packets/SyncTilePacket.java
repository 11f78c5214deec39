/*
 * Copies a block entity's data from server to client, either as its update tag or as its full
 * serializeNBT output, depending on updateTag. On receipt, the client finds the block entity at
 * the same position and applies the tag with the matching loader.
 */
package it.callefen.etheria.network.packets;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class SyncTilePacket {

    private final CompoundTag data;
    private final BlockPos pos;
    private final boolean updateTag;

    /**
     * The read order of tag, position and then boolean must mirror encode.
     */
    public SyncTilePacket(FriendlyByteBuf buf) {
        data = buf.m_130260_();
        pos = buf.m_130135_();
        updateTag = buf.readBoolean();
    }

    public SyncTilePacket(BlockEntity tile, boolean updateTag) {
        // A true updateTag sends m_5995_() and a false one sends serializeNBT(). The flag travels
        // with the data so that handleClient picks handleUpdateTag or m_142466_ to match.
        data = updateTag ? tile.m_5995_() : tile.serializeNBT();
        pos = tile.m_58899_();
        this.updateTag = updateTag;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(data);
        buf.m_130064_(pos);
        buf.writeBoolean(updateTag);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(this::handleClient);

        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        // If there is no local player, no level or no block entity at pos, the packet is silently
        // discarded.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Level world = Minecraft.m_91087_().f_91074_.m_9236_();
            if (world != null) {
                BlockEntity blockEntity = world.m_7702_(pos);
                if (blockEntity != null) {
                    if (updateTag) blockEntity.handleUpdateTag(data);
                    else blockEntity.m_142466_(data);
                }
            }
        }
    }
}
