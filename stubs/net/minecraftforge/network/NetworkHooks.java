// Stand-in for Forge: net.minecraftforge.network.NetworkHooks.
package net.minecraftforge.network;

public class NetworkHooks {
}
