// Stand-in for Minecraft 1.20.1: net.minecraft.server.packs.resources.ResourceManager (the client's resource manager; nothing is read here).
package net.minecraft.server.packs.resources;

public interface ResourceManager extends ResourceProvider {
    /** An empty resource manager, as the stand-in client hands out. */
    ResourceManager EMPTY = new ResourceManager() { };
}
