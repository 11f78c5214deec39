// Stand-in for Minecraft 1.20.1: net.minecraft.server.MinecraftServer.
package net.minecraft.server;

public class MinecraftServer {
}
