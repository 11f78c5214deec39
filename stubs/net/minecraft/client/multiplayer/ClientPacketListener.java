// Stand-in for Minecraft 1.20.1: net.minecraft.client.multiplayer.ClientPacketListener (the client's connection to a server; nothing is sent through it here).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
