// Replacement for the esotera skills mod: it.callefen.esotera.capability.SyncCapabilityManager (sends a player's esotera data to their client; here the last sent copy is kept per player).
package it.callefen.esotera.capability;

import it.callefen.esotera.registry.CapabilityRegistry;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

public class SyncCapabilityManager {

    /** What each player's client last received, by player UUID. */
    private static final Map<UUID, CompoundTag> SYNCED = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> SYNC_COUNTS = new ConcurrentHashMap<>();

    /** Sends a snapshot of the player's current data to their client. */
    public static void sync(ServerPlayer player) {
        UUID id = player.m_20148_();
        SYNCED.put(id, CapabilityRegistry.getCap(player).serializeNBT());
        SYNC_COUNTS.merge(id, 1, Integer::sum);
    }

    /** The client's copy of the player's data after the last sync, or null if never synced. */
    public static EsoteraCapability getClientData(UUID player) {
        CompoundTag tag = SYNCED.get(player);
        if (tag == null) {
            return null;
        }
        EsoteraCapability copy = new EsoteraCapability();
        copy.deserializeNBT(tag);
        return copy;
    }
}
