// Stand-in for Minecraft 1.20.1: net.minecraft.network.protocol.Packet.
package net.minecraft.network.protocol;

public class Packet<T> {
}
