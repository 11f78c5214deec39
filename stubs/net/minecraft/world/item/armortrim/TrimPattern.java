// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.armortrim.TrimPattern (an armor trim pattern).
package net.minecraft.world.item.armortrim;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public record TrimPattern(ResourceLocation assetId, Item templateItem, Component description) {
}
