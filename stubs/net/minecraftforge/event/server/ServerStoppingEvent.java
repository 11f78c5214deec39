// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.server.ServerStoppingEvent (server lifecycle, posted by MinecraftServer).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
