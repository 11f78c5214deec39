// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.server.ServerStoppedEvent (server lifecycle, posted by MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
