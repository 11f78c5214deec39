// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.server.ServerAboutToStartEvent (server lifecycle, posted by MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerAboutToStartEvent extends ServerLifecycleEvent {
    public ServerAboutToStartEvent(MinecraftServer server) {
        super(server);
    }
}
