// Stand-in for Minecraft 1.20.1: net.minecraft.server.level.ServerPlayer (game mode, connection recording packets, advancements, teleports between levels, entity tracking).
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    private final PlayerAdvancements advancements;
    @Nullable
    private Entity camera;
    private final Set<Entity> tracked = new HashSet<>();
    /** Operator permission level (0 to 4) used for command sources made for this player. */
    public int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.advancements = server.m_129889_().playerAdvancements(this);
        new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public MinecraftServer m_20194_() { return f_8924_; }

    public PlayerAdvancements m_8960_() { return advancements; }

    // ---------------------------------------------------------------- game mode

    public boolean m_143403_(GameType mode) {
        // Unlike Minecraft, this sends no game-event packet and skips updating abilities and
        // effect visibility.
        if (!f_8941_.m_143473_(mode)) return false;
        if (mode == GameType.SPECTATOR) m_8127_();
        else m_9213_(this);
        return true;
    }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    public Entity m_8954_() { return camera == null ? this : camera; }

    public void m_9213_(@Nullable Entity entity) { this.camera = entity == null ? this : entity; }

    // ---------------------------------------------------------------- teleport

    /** Moves the player, to another level too (then PlayerChangedDimensionEvent is posted). */
    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target == m_9236_()) {
            f_8906_.m_9774_(x, y, z, yRot, xRot);
            return;
        }
        moveToLevel(target);
        m_7678_(x, y, z, yRot, xRot);
    }

    @Override
    @Nullable
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        // No EntityTravelToDimensionEvent is posted here, unlike Forge, so the move cannot be
        // cancelled.
        if (!(m_9236_() instanceof ServerLevel current)) return null;
        Function<Boolean, Entity> reposition = spawnPortal -> {
            moveToLevel(destination);
            return this;
        };
        return teleporter.placeEntity(this, current, destination, m_146908_(), reposition);
    }

    /** Takes the player out of its level and puts the same object into the target level. */
    private void moveToLevel(ServerLevel target) {
        Level from = m_9236_();
        ResourceKey<Level> fromKey = from.m_46472_();
        for (Entity e : Set.copyOf(tracked)) stopTracking(e);
        setLevel(target);
        unsetRemoved();
        target.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, fromKey, target.m_46472_()));
    }

    // ---------------------------------------------------------------- save

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }

    // ---------------------------------------------------------------- tick

    @Override
    public void m_8119_() {
        super.m_8119_();
        updateTracking();
    }

    /** Starts or stops tracking the entities within their type's tracking range (startSeenByPlayer + StartTracking). */
    private void updateTracking() {
        Level level = m_9236_();
        if (level == null || level.m_5776_()) return;
        double max = 160.0D;
        List<Entity> near = level.m_45933_(this, new AABB(m_20185_() - max, m_20186_() - max, m_20189_() - max,
                m_20185_() + max, m_20186_() + max, m_20189_() + max));
        Set<Entity> now = new HashSet<>();
        for (Entity e : near) {
            if (e == this || e.m_213877_()) continue;
            // A type range of 5 chunks gives 80 blocks, tested as a square on x and z and capped
            // by the 160-block search box; Minecraft's chunk map uses a circle, also limits it by
            // view distance and does this outside the player tick.
            int range = e.m_6095_() == null ? 80 : Math.max(1, e.m_6095_().m_20681_()) * 16;
            double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_();
            if (Math.abs(dx) <= range && Math.abs(dz) <= range) now.add(e);
        }
        for (Entity e : Set.copyOf(tracked)) if (!now.contains(e) || e.m_9236_() != level) stopTracking(e);
        for (Entity e : now) {
            if (tracked.add(e)) {
                e.m_6457_(this);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(this, e));
            }
        }
    }

    private void stopTracking(Entity e) {
        if (tracked.remove(e)) {
            e.m_6452_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(this, e));
        }
    }
}
