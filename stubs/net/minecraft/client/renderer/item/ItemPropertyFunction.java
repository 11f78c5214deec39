// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.item.ItemPropertyFunction.
package net.minecraft.client.renderer.item;

public interface ItemPropertyFunction {
}
