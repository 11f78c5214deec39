// Stand-in for Minecraft 1.20.1 / Forge 47.x: net.minecraft.data.tags.ItemTagsProvider (item tags; entries kept per tag).
package net.minecraft.data.tags;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.concurrent.CompletableFuture;

public class ItemTagsProvider extends IntrinsicHolderTagsProvider<Item> {

    /** The block tags this provider may copy from (kept, not waited on). */
    protected final CompletableFuture<TagsProvider.TagLookup<Block>> blockTags;

    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                            CompletableFuture<TagsProvider.TagLookup<Block>> blockTags, String modId,
                            ExistingFileHelper existingFileHelper) {
        super(output, Registries.f_256913_, lookupProvider, item -> ForgeRegistries.ITEMS.getKey(item), modId, existingFileHelper);
        this.blockTags = blockTags;
    }
}
