// Stand-in for Forge: net.minecraftforge.server.ServerLifecycleHooks.
package net.minecraftforge.server;

public class ServerLifecycleHooks {
}
