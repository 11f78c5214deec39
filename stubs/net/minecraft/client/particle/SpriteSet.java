// Stand-in for Minecraft 1.20.1: net.minecraft.client.particle.SpriteSet.
package net.minecraft.client.particle;

public class SpriteSet {
}
