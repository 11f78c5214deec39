// Stand-in for Forge 1.20.1 (47.x): the in-process "network" between the server and the local client (no Forge counterpart; one place for the hooks).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * How SimpleChannel delivers: a packet to the server (sendToServer) is handled at once with
 * {@link #clientSender} as sender; a packet to clients is handled at once for each target player
 * that {@link #clientReceives} accepts. Every packet is recorded in {@link #sent()}.
 * Tests and the host may replace both hooks.
 */
public final class LocalConnection {
    /** The server player of the local client (sender of client-to-server packets). */
    public static Supplier<ServerPlayer> clientSender = LocalConnection::defaultSender;

    /** Whether a packet sent to this player is handled by the local client. */
    public static Predicate<ServerPlayer> clientReceives = LocalConnection::defaultReceives;

    private static final List<SentPacket> SENT = new ArrayList<>();

    /** One recorded packet: channel, direction, target player (the sender for PLAY_TO_SERVER) and the message. */
    public record SentPacket(ResourceLocation channel, NetworkDirection direction, ServerPlayer player, Object message) {
    }

    private LocalConnection() {
    }

    /** Everything sent so far, oldest first. */
    public static synchronized List<SentPacket> sent() {
        return Collections.unmodifiableList(new ArrayList<>(SENT));
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }

    /** Adds a packet to the record (SimpleChannel does this). */
    public static synchronized void record(SentPacket p) {
        SENT.add(p);
    }

    private static UUID clientPlayerId() {
        if (FMLEnvironment.dist != Dist.CLIENT) return null;
        Minecraft mc = Minecraft.m_91087_();
        return mc == null || mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
    }

    /** The server player with the client player's UUID, else the first player on the server, else null. */
    private static ServerPlayer defaultSender() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        UUID id = clientPlayerId();
        if (id != null) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) return p;
        }
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        return players.isEmpty() ? null : players.get(0);
    }

    /** On the client dist, the player with the client player's UUID; on a dedicated server, nobody. */
    private static boolean defaultReceives(ServerPlayer player) {
        UUID id = clientPlayerId();
        return id != null && player != null && id.equals(player.m_20148_());
    }
}
