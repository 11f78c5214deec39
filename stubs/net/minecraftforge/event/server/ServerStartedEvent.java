// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.server.ServerStartedEvent (server lifecycle, posted by MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
