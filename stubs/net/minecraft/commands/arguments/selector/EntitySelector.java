// Stand-in for Minecraft 1.20.1: net.minecraft.commands.arguments.selector.EntitySelector (a parsed player name or @s/@a/@p/@r/@e selector, resolved against a source).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Players are looked up in the server's player list. @s is the source's entity, @p the nearest
 * player in the source's level, @r a random player, @a and @e every player (entities other than
 * players are not searched).
 */
public class EntitySelector {
    private static final Random RANDOM = new Random();

    public enum Kind { NAME, SELF, ALL_PLAYERS, NEAREST_PLAYER, RANDOM_PLAYER, ALL_ENTITIES }

    private final Kind kind;
    @Nullable
    private final String name;

    public EntitySelector(Kind kind, @Nullable String name) {
        this.kind = kind;
        this.name = name;
    }

    public Kind getKind() {
        return kind;
    }

    /** At most one result (a name, @s, @p, @r). */
    public boolean isSingle() {
        return kind != Kind.ALL_PLAYERS && kind != Kind.ALL_ENTITIES;
    }

    /**
     * No permission check is made, whereas Minecraft refuses an @ selector from a source below
     * permission level 2.
     */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        List<ServerPlayer> online = server == null || server.m_6846_() == null
                ? Collections.emptyList() : new ArrayList<>(server.m_6846_().m_11314_());
        switch (kind) {
            case SELF: {
                Entity entity = source.getEntity();
                return entity instanceof ServerPlayer player ? List.of(player) : Collections.emptyList();
            }
            case ALL_PLAYERS:
            case ALL_ENTITIES:
                return online;
            case NEAREST_PLAYER: {
                Vec3 position = source.getPosition();
                ServerPlayer nearest = null;
                double best = Double.MAX_VALUE;
                for (ServerPlayer player : online) {
                    if (source.m_81372_() != null && player.m_9236_() != source.m_81372_()) continue;
                    double distance = player.m_20182_().m_82557_(position);
                    if (distance < best) {
                        best = distance;
                        nearest = player;
                    }
                }
                return nearest == null ? Collections.emptyList() : List.of(nearest);
            }
            case RANDOM_PLAYER:
                return online.isEmpty() ? Collections.emptyList() : List.of(online.get(RANDOM.nextInt(online.size())));
            case NAME:
            default: {
                UUID uuid = null;
                try {
                    uuid = UUID.fromString(name);
                } catch (IllegalArgumentException ignored) {
                }
                for (ServerPlayer player : online) {
                    if (player.m_7755_().getString().equalsIgnoreCase(name) || (uuid != null && uuid.equals(player.m_20148_()))) {
                        return List.of(player);
                    }
                }
                return Collections.emptyList();
            }
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    @Override
    public String toString() {
        return kind == Kind.NAME ? name : "@" + kind;
    }
}
