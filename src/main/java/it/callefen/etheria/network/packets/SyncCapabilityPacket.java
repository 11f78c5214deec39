/*
 * Ships a CompoundTag to the client and loads it into the local player's capability obtained from
 * CapabilityRegistry.getCap. The buffer constructor reads the tag that encode writes, and handle
 * queues handleClient on the main thread and always returns true.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class SyncCapabilityPacket {

    public final CompoundTag data;

    public SyncCapabilityPacket(FriendlyByteBuf byteBuf) {
        data = byteBuf.m_130260_();
    }

    public SyncCapabilityPacket(CompoundTag data) {
        this.data = data;
    }

    public void encode(FriendlyByteBuf byteBuf) {
        byteBuf.m_130079_(data);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(this::handleClient);

        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        // If no local player exists yet, the tag is dropped rather than kept, so data that arrives
        // before the player is created is lost.
        if (Minecraft.m_91087_().f_91074_ != null)
            CapabilityRegistry.getCap(Minecraft.m_91087_().f_91074_).deserializeNBT(data);
    }
}
