// Stand-in for Minecraft 1.20.1: net.minecraft.data.tags.IntrinsicHolderTagsProvider (tags filled with the objects themselves).
package net.minecraft.data.tags;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class IntrinsicHolderTagsProvider<T> extends TagsProvider<T> {

    /** Gives the registry id of a value (null if it has none). */
    private final Function<T, ResourceLocation> keyExtractor;

    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                                       CompletableFuture<HolderLookup.Provider> lookupProvider,
                                       Function<T, ResourceLocation> keyExtractor, String modId,
                                       ExistingFileHelper existingFileHelper) {
        super(output, registryKey, lookupProvider, modId, existingFileHelper);
        this.keyExtractor = keyExtractor;
    }

    @Override
    protected IntrinsicTagAppender<T> m_206424_(TagKey<T> tag) {
        return (IntrinsicTagAppender<T>) super.m_206424_(tag);
    }

    @Override
    protected TagAppender<T> createAppender() {
        return new IntrinsicTagAppender<>();
    }

    public static class IntrinsicTagAppender<T> extends TagAppender<T> {

        /** add. */
        public IntrinsicTagAppender<T> m_255245_(T value) {
            // Stores the value object itself, and keyExtractor is never applied. Minecraft instead
            // adds the value's registry id to the tag's builder.
            values.add(value);
            return this;
        }

        /** add (several). */
        @SafeVarargs
        public final IntrinsicTagAppender<T> m_255179_(T... toAdd) {
            for (T value : toAdd) {
                values.add(value);
            }
            return this;
        }
    }
}
