/*
 * Defines five item tags in the "etheria" namespace and fills them during tag generation from the
 * entries of ItemRegistry.ITEMS. Each tag is built by resolving every registry entry, keeping the
 * items of one class, and passing the resulting array to that tag's builder. The pyro and cryo
 * tags also test the artifact's element and leave out one named rose each.
 */
package it.callefen.etheria.events;

import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.EssenceItem;
import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public class ItemTagsProvider extends net.minecraft.data.tags.ItemTagsProvider {
    public static final TagKey<Item> RUNES_TAG = createTag("etheria", "runes");
    public static final TagKey<Item> ARTIFACT_TAG = createTag("etheria", "artifacts");
    public static final TagKey<Item> PYRO_ARTIFACTS = createTag("etheria", "pyro_artifacts");
    public static final TagKey<Item> CRYO_ARTIFACTS = createTag("etheria", "cryo_artifacts");
    public static final TagKey<Item> ESSENCES = createTag("etheria", "essences");

    public ItemTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> future, CompletableFuture<TagsProvider.TagLookup<Block>> provider, ExistingFileHelper helper) {
        super(output, future, provider, "etheria", helper);
    }

    /**
     * Entries are resolved with get(), so this must run after ItemRegistry.ITEMS has registered
     * its items. A class with no registered items yields an empty tag.
     */
    @Override
    protected void m_6577_(HolderLookup.@NotNull Provider provider) {
        this.m_206424_(RUNES_TAG).m_255179_(ItemRegistry.ITEMS.getEntries().stream()
                .map(RegistryObject::get)
                .filter(item -> item instanceof RuneItem)
                .toArray(Item[]::new));

        this.m_206424_(ESSENCES).m_255179_(ItemRegistry.ITEMS.getEntries().stream()
                .map(RegistryObject::get)
                .filter(item -> item instanceof EssenceItem)
                .toArray(Item[]::new));

        this.m_206424_(ARTIFACT_TAG).m_255179_(ItemRegistry.ITEMS.getEntries().stream()
                .map(RegistryObject::get)
                .filter(item -> item instanceof ArtifactItem)
                .toArray(Item[]::new));

        // A pyro artifact joins unless it is the SNOW_ROSE instance itself. Items that are not
        // ArtifactItem fail the pattern match first, so getElement is called only on artifacts.
        this.m_206424_(PYRO_ARTIFACTS).m_255179_(ItemRegistry.ITEMS.getEntries().stream()
                .map(RegistryObject::get)
                .filter(item -> item instanceof ArtifactItem artifactItem && (artifactItem.getElement().equals(Element.PYRO) &&  artifactItem != ItemRegistry.SNOW_ROSE.get()))
                .toArray(Item[]::new));

        // Mirrors the pyro filter with Element.CRYO, leaving out FLAMING_ROSE by identity rather
        // than by equals.
        this.m_206424_(CRYO_ARTIFACTS).m_255179_(ItemRegistry.ITEMS.getEntries().stream()
                .map(RegistryObject::get)
                .filter(item -> item instanceof ArtifactItem artifactItem && (artifactItem.getElement().equals(Element.CRYO) &&  artifactItem != ItemRegistry.FLAMING_ROSE.get()))
                .toArray(Item[]::new));
    }

    /**
     * Wraps ItemTags.create on modid:tagName, for example etheria:runes.
     */
    private static TagKey<Item> createTag(String modid, String tagName) {
        return ItemTags.create(new ResourceLocation(modid, tagName));
    }
}
