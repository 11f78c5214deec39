package it.callefen.etheria.capability;

import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.SyncCapabilityPacket;
import it.callefen.etheria.network.packets.SyncEntityCapabilityPacket;
import it.callefen.etheria.registry.CapabilityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;

/**
 * Copies capability data from the server to clients. Calls made on the client side send nothing.
 */
public class SyncCapabilityManager {

    /** Sends the player's EtheriaCapability to that player's client. */
    public static void sync(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            Networking.sendToClient(serverPlayer, new SyncCapabilityPacket(CapabilityRegistry.getCap(serverPlayer).serializeNBT()));
        }
    }

    /**
     * Sends an entity's EntityCapability tag to every player tracking the entity, and to the
     * entity itself when it is a player.
     */
    public static void syncEntity(LivingEntity entity, CompoundTag data) {
        if (entity == null || entity.m_9236_().f_46443_) return;
        // The packet writes the entity id into the tag, so a copy keeps the caller's tag as it was.
        Networking.sendToClients(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new SyncEntityCapabilityPacket(data.m_6426_(), entity.m_19879_()));
    }
}
