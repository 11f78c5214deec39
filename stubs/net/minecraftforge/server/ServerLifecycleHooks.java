// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.server.ServerLifecycleHooks (the running server, set by MinecraftServer.startServer).
package net.minecraftforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    @Nullable
    private static volatile MinecraftServer currentServer;

    @Nullable
    public static MinecraftServer getCurrentServer() { return currentServer; }

    public static void setCurrentServer(@Nullable MinecraftServer server) { currentServer = server; }
}
