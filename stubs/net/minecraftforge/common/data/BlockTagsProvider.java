// Stand-in for Forge: net.minecraftforge.common.data.BlockTagsProvider.
package net.minecraftforge.common.data;

public class BlockTagsProvider {
}
