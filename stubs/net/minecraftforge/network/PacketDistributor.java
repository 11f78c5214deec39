// Stand-in for Forge: net.minecraftforge.network.PacketDistributor.
package net.minecraftforge.network;

public class PacketDistributor {
}
