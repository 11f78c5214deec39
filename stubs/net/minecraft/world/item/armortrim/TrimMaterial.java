// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.armortrim.TrimMaterial (an armor trim material).
package net.minecraft.world.item.armortrim;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public record TrimMaterial(String assetName, Item ingredient, float itemModelIndex, Component description) {
}
