// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.server.ServerLifecycleEvent (base of the server lifecycle events).
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

public class ServerLifecycleEvent extends Event {
    protected final MinecraftServer server;

    public ServerLifecycleEvent(MinecraftServer server) {
        this.server = server;
    }
}
