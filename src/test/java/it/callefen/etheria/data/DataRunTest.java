/*
 * Boots the game host, runs the mod's data generation into a fresh temporary directory, and then
 * checks what the registered providers built. Item models are checked against the two id lists
 * that ItemModelGenerator exposes. Plain items must take their layer0 texture from the item
 * texture of the same id. Block items must take the block model of the same id as their parent.
 * Block tags are checked for one membership and for an exact ore list. The rune item tag must be
 * non-empty and hold only RuneItem instances.
 */
package it.callefen.etheria.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.Etheria;
import it.callefen.etheria.events.BlocksTagsProvider;
import it.callefen.etheria.events.ItemModelGenerator;
import it.callefen.etheria.events.ItemTagsProvider;
import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.registry.BlockRegistry;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.common.Tags;
import net.minecraftforge.data.loading.DatagenModLoader;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.GameHost;

import org.junit.jupiter.api.Test;

/** A Forge data run: the mod's GatherDataEvent subscriber adds its providers and the generator runs them. */
class DataRunTest {

    @Test
    void dataRunWritesOneModelPerRegisteredIdAndTheTags() throws Exception {
        GameHost.boot(FMLEnvironment.dist);
        // The output goes to a new temporary directory, so files from an earlier run play no part
        // in what the providers hold afterwards.
        DataGenerator generator = DatagenModLoader.runDatagen(
                FMLJavaModLoadingContext.forMod(Etheria.MODID).getModEventBus(), Files.createTempDirectory("datagen"), null);

        ItemModelGenerator models = provider(generator, ItemModelGenerator.class);
        // Without this check, an empty id list would let both loops below pass without checking
        // anything.
        assertFalse(ItemModelGenerator.getItemIds().isEmpty());
        for (String id : ItemModelGenerator.getItemIds()) {
            // The key is the model path in the etheria namespace: an id "x" is looked up as
            // etheria:item/x. An id with no model leaves model null, and the next call throws
            // instead of failing an assertion.
            ItemModelBuilder model = models.getGeneratedModels().get(new ResourceLocation("etheria", "item/" + id));
            // The trailing id is the failure message, so a mismatch names the item at fault.
            assertEquals("etheria:item/" + id, model.getTextures().get("layer0"), id);
        }
        for (String id : ItemModelGenerator.getBlockItemIds()) {
            ItemModelBuilder model = models.getGeneratedModels().get(new ResourceLocation("etheria", "item/" + id));
            // For a block item "x", the model etheria:item/x must name etheria:block/x as its
            // parent.
            assertEquals(new ResourceLocation("etheria", "block/" + id), model.getParent().getLocation(), id);
        }

        BlocksTagsProvider blockTags = provider(generator, BlocksTagsProvider.class);
        // orElseThrow makes a tag that was never built fail the test with NoSuchElementException.
        assertTrue(blockTags.getTag(BlockTags.f_144282_).orElseThrow().contains(BlockRegistry.BRAZIER.get()));
        // The lists are compared with equals, so both order and content count: a third ore, or the
        // two swapped, fails this.
        assertEquals(List.<Block>of(BlockRegistry.ETHER_ORE.get(), BlockRegistry.SOURCE_ORE.get()),
                blockTags.getTag(Tags.Blocks.ORES).orElseThrow());

        List<Item> runes = provider(generator, ItemTagsProvider.class).getTag(ItemTagsProvider.RUNES_TAG).orElseThrow();
        assertFalse(runes.isEmpty());
        assertTrue(runes.stream().allMatch(item -> item instanceof RuneItem));
    }

    private static <T> T provider(DataGenerator generator, Class<T> type) {
        // Returns the first provider of the requested class. Later instances of the same class are
        // ignored, and no instance at all throws NoSuchElementException.
        return generator.getProviders().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }
}
