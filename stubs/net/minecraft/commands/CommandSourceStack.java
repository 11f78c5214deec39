// Stand-in for Minecraft 1.20.1: net.minecraft.commands.CommandSourceStack (who runs a command: entity, level, position, permission level, where feedback goes).
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Feedback (m_288197_ sendSuccess, m_81352_ sendFailure) goes to the source's player as a system
 * message (ServerPlayer.m_213846_), or to the CommandSource when the source is not a player, and
 * always to the output consumer when one is set (withOutput / setOutput).
 */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final boolean silent;
    @Nullable
    private Consumer<Component> output;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                              Component displayName, MinecraftServer server, @Nullable Entity entity) {
        this(source, worldPosition, level, permissionLevel, textName, displayName, server, entity, false, null);
    }

    protected CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                                 Component displayName, MinecraftServer server, @Nullable Entity entity, boolean silent,
                                 @Nullable Consumer<Component> output) {
        this.source = source == null ? CommandSource.f_80164_ : source;
        this.worldPosition = worldPosition == null ? Vec3.f_82478_ : worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
        this.output = output;
    }

    /** A source for the player: its position and level, the given permission level (4 for an operator). */
    public static CommandSourceStack forPlayer(ServerPlayer player, int permissionLevel) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        String name = player.m_7755_().getString();
        return new CommandSourceStack(CommandSource.f_80164_, player.m_20182_(), level, permissionLevel, name, player.m_7755_(),
                level == null ? null : level.m_7654_(), player);
    }

    /** The server console: permission level 4, no entity, in the given level. */
    public static CommandSourceStack forServer(MinecraftServer server, @Nullable ServerLevel level) {
        return new CommandSourceStack(CommandSource.f_80164_, Vec3.f_82478_, level, 4, "Server", Component.m_237113_("Server"), server, null);
    }

    /** hasPermission */
    @Override
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Vec3 getPosition() {
        return worldPosition;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    /** getPlayer: the entity when it is a player, else null */
    @Nullable
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** sendSuccess: the supplier is called only when the feedback goes somewhere. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        if (silent) return;
        boolean toPlayer = entity instanceof ServerPlayer;
        boolean toSource = !toPlayer && source.m_6999_();
        if (!toPlayer && !toSource && output == null) return;
        deliver(message.get(), toPlayer, toSource);
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (silent) return;
        boolean toPlayer = entity instanceof ServerPlayer;
        deliver(message, toPlayer, !toPlayer && source.m_7028_());
    }

    private void deliver(Component message, boolean toPlayer, boolean toSource) {
        if (toPlayer) {
            ((ServerPlayer) entity).m_213846_(message);
        } else if (toSource) {
            source.m_213846_(message);
        }
        if (output != null) {
            output.accept(message);
        }
    }

    @Override
    public String toString() {
        return "CommandSourceStack[" + textName + ", permission " + permissionLevel + "]";
    }
}
