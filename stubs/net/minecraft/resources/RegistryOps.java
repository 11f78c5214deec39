// Stand-in for Minecraft 1.20.1: net.minecraft.resources.RegistryOps.
package net.minecraft.resources;

public class RegistryOps {
}
