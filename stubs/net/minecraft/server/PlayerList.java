// Stand-in for Minecraft 1.20.1: net.minecraft.server.PlayerList (the logged-in players; login/logout post the Forge player events).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() { return players; }

    @Nullable
    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(uuid)) return p;
        return null;
    }

    /** Logs a player in: lists it, adds it to its level and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        if (player.m_9236_() != null) player.m_9236_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: posts PlayerLoggedOutEvent, then takes it out of the list and its level. */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }

    /**
     * Respawns a player as a new object at the old position in the same level (or the overworld when
     * that is gone): PlayerEvent.Clone is posted with the old player, then PlayerRespawnEvent.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        if (!old.m_213877_()) old.m_142687_(Entity.RemovalReason.DISCARDED);
        ServerLevel level = old.m_284548_();
        if (level == null || server.m_129880_(level.m_46472_()) == null) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_20148_(), old.m_7755_().getString());
        player.f_8941_.m_143473_(old.f_8941_.m_9290_());
        player.permissionLevel = old.permissionLevel;
        if (keepEverything) player.m_150109_().m_36006_(old.m_150109_());
        player.m_7678_(old.m_20185_(), old.m_20186_(), old.m_20189_(), old.m_146908_(), old.m_146909_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, !keepEverything));
        players.add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }
}
