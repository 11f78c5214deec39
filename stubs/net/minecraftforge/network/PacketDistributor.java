// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.network.PacketDistributor (who receives a packet; players come from the running server).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** Tracking range in blocks for TRACKING_* targets (the default view distance of 10 chunks). */
    public static final int TRACKING_RANGE = 160;

    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((s, d) -> List.of(s.get()), NetworkDirection.PLAY_TO_CLIENT);
    /** Every player. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((s, d) -> players(), NetworkDirection.PLAY_TO_CLIENT);
    /** Players in the entity's level within TRACKING_RANGE of it, not the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((s, d) -> tracking(s.get(), false), NetworkDirection.PLAY_TO_CLIENT);
    /** As TRACKING_ENTITY, plus the entity when it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((s, d) -> tracking(s.get(), true), NetworkDirection.PLAY_TO_CLIENT);
    /** Players in the chunk's level within TRACKING_RANGE blocks (horizontally) of the chunk. */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>((s, d) -> {
        LevelChunk chunk = s.get();
        ChunkPos cp = chunk.m_7697_();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (p.m_9236_() != chunk.m_62953_()) continue;
            double dx = p.m_20182_().f_82479_ - (cp.m_45604_() + 8), dz = p.m_20182_().f_82481_ - (cp.m_45605_() + 8);
            if (dx * dx + dz * dz <= (double) TRACKING_RANGE * TRACKING_RANGE) out.add(p);
        }
        return out;
    }, NetworkDirection.PLAY_TO_CLIENT);

    private final BiFunction<Supplier<T>, PacketDistributor<T>, List<ServerPlayer>> resolver;
    private final NetworkDirection direction;

    public PacketDistributor(BiFunction<Supplier<T>, PacketDistributor<T>, List<ServerPlayer>> resolver, NetworkDirection direction) {
        this.resolver = resolver;
        this.direction = direction;
    }

    /** The players of the current server (empty when no server runs). */
    static List<ServerPlayer> players() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    }

    private static List<ServerPlayer> tracking(Entity e, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (p == e) {
                if (self) out.add(p);
                continue;
            }
            if (p.m_9236_() != e.m_9236_()) continue;
            double dx = p.m_20182_().f_82479_ - e.m_20182_().f_82479_, dz = p.m_20182_().f_82481_ - e.m_20182_().f_82481_;
            if (dx * dx + dz * dz <= (double) TRACKING_RANGE * TRACKING_RANGE) out.add(p);
        }
        return out;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> resolver.apply(input, this), direction);
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(() -> null, this), direction);
    }

    /** A resolved destination: direction and (at send time) the target players. */
    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The target players now. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
