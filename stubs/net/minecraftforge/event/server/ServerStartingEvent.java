// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.server.ServerStartingEvent (server lifecycle, posted by MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
