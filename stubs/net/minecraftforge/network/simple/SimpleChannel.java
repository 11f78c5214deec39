// Stand-in for Forge: net.minecraftforge.network.simple.SimpleChannel.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
