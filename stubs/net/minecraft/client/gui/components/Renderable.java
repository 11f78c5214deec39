// Stand-in for Minecraft 1.20.1: net.minecraft.client.gui.components.Renderable.
package net.minecraft.client.gui.components;

public class Renderable {
}
