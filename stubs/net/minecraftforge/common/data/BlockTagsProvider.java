// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.data.BlockTagsProvider (block tags; entries kept per tag).
package net.minecraftforge.common.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.IntrinsicHolderTagsProvider;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.concurrent.CompletableFuture;

public class BlockTagsProvider extends IntrinsicHolderTagsProvider<Block> {

    public BlockTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                             String modId, ExistingFileHelper existingFileHelper) {
        // Keys come from ForgeRegistries.BLOCKS here; Forge uses each block's built-in holder key.
        super(output, Registries.f_256747_, lookupProvider, block -> ForgeRegistries.BLOCKS.getKey(block), modId, existingFileHelper);
    }
}
