// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.texture.TextureAtlas.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
