// Stand-in for Forge: net.minecraftforge.network.NetworkRegistry.
package net.minecraftforge.network;

public class NetworkRegistry {
}
