// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerBossEvent (a boss bar with the players who see it).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /**
     * Only lists the player; Minecraft also sends the boss bar packet.
     */
    public void m_6543_(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    public void m_6539_(ServerPlayer player) { players.remove(player); }

    @Override
    public void m_142711_(float progress) { super.m_142711_(Math.max(0.0F, Math.min(1.0F, progress))); }
}
