// Stand-in for Minecraft 1.20.1: net.minecraft.data.tags.ItemTagsProvider.
package net.minecraft.data.tags;

public class ItemTagsProvider {
}
