/*
 * Sends an entity's capability tag to clients together with the entity id. The receiver looks the
 * entity up by that id and feeds the tag to its CapabilityRegistry.ENTITY capability.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.registry.CapabilityRegistry;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkEvent;

public class SyncEntityCapabilityPacket {
    private final CompoundTag data;

    public SyncEntityCapabilityPacket(CompoundTag data, int entityId) {
        this.data = data;
        // The id is written into the caller's own tag, so the CompoundTag passed in is changed and
        // carries the extra entityId key into deserializeNBT.
        this.data.m_128405_("entityId", entityId);
    }

    public SyncEntityCapabilityPacket(FriendlyByteBuf buf) {
        data = buf.m_130260_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130079_(data);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // This runs on the main thread. An entity that is missing or is not a LivingEntity is
            // skipped, and an absent capability means nothing happens.
            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(data.m_128451_("entityId"));

            if (entity instanceof LivingEntity)
                entity.getCapability(CapabilityRegistry.ENTITY).ifPresent(capability -> capability.deserializeNBT(data));
        });

        ctx.get().setPacketHandled(true);
    }
}
