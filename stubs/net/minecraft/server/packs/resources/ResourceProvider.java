// Stand-in for Minecraft 1.20.1: net.minecraft.server.packs.resources.ResourceProvider (a source of resources; nothing is read here).
package net.minecraft.server.packs.resources;

public interface ResourceProvider {
}
