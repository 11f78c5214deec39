// Stand-in for Minecraft 1.20.1: net.minecraft.network.Connection (a network connection; nothing is sent over a wire here).
package net.minecraft.network;

public class Connection {
    public Connection() {
    }
}
