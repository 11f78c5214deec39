// Stand-in for Minecraft 1.20.1: net.minecraft.server.PlayerList (the logged-in players; login/logout post the Forge player events; each player's data is kept in <gameDir>/playerdata/<uuid>.dat).
package net.minecraft.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogManager.getLogger();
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

    /** Logs a player in: reads its saved data (into its saved level), lists it, adds it to its level and posts PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = load(player);
        ServerLevel level = saved == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(saved.m_128461_("Dimension"))));
        if (level != null) player.setLevel(level);
        players.add(player);
        if (player.m_9236_() != null) player.m_9236_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logs a player out: posts PlayerLoggedOutEvent, saves its data, then takes it out of the list and its level. */
    public void m_11286_(ServerPlayer player) {
        if (!players.contains(player)) return;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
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

    private static Path file(ServerPlayer player) {
        return FMLPaths.GAMEDIR.get().resolve("playerdata").resolve(player.m_20148_() + ".dat");
    }

    /** Loads the player's saved data into it; null when it has none. */
    @Nullable
    private CompoundTag load(ServerPlayer player) {
        Path file = file(player);
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            CompoundTag tag = NbtIo.read(in);
            player.m_20258_(tag);
            return tag;
        } catch (IOException e) {
            LOGGER.warn("Failed to load player data for {}", player.m_7755_().getString(), e);
            return null;
        }
    }

    private void save(ServerPlayer player) {
        Path file = file(player);
        try {
            Files.createDirectories(file.getParent());
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) {
                NbtIo.write(player.m_20240_(new CompoundTag()), out);
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to save player data for {}", player.m_7755_().getString(), e);
        }
    }
}
