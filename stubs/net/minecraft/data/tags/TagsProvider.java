// Stand-in for Minecraft 1.20.1 / Forge 47.x: net.minecraft.data.tags.TagsProvider (keeps the entries its subclass adds, by tag).
package net.minecraft.data.tags;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraftforge.common.data.ExistingFileHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class TagsProvider<T> implements DataProvider {

    protected final PackOutput output;
    protected final ResourceKey<? extends Registry<T>> registryKey;
    protected final CompletableFuture<HolderLookup.Provider> lookupProvider;
    protected final String modId;
    protected final ExistingFileHelper existingFileHelper;
    /** The tags built by the last run, in the order they were first asked for. */
    protected final Map<TagKey<T>, TagAppender<T>> builders = new LinkedHashMap<>();
    private final CompletableFuture<TagLookup<T>> contents = new CompletableFuture<>();

    public TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                        CompletableFuture<HolderLookup.Provider> lookupProvider, String modId,
                        ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.registryKey = registryKey;
        this.lookupProvider = lookupProvider != null ? lookupProvider : CompletableFuture.completedFuture(null);
        this.modId = modId;
        this.existingFileHelper = existingFileHelper;
    }

    /** addTags: subclasses fill their tags here. */
    protected void m_6577_(HolderLookup.Provider provider) {
    }

    /** tag: the appender of the given tag, created on first use. */
    protected TagAppender<T> m_206424_(TagKey<T> tag) {
        return builders.computeIfAbsent(tag, key -> createAppender());
    }

    protected TagAppender<T> createAppender() {
        return new TagAppender<>();
    }

    /** run: rebuilds the tags from m_6577_ with the looked-up registries. */
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cachedOutput) {
        return lookupProvider.thenAccept(provider -> {
            builders.clear();
            m_6577_(provider);
            if (!contents.isDone()) {
                contents.complete(this::getTag);
            }
        });
    }

    /** contentsGetter: completes with a view of the tags once this provider has run. */
    public CompletableFuture<TagLookup<T>> m_274426_() {
        return contents;
    }

    /** The values added to the tag, or empty if the tag was never built. */
    public Optional<List<T>> getTag(TagKey<T> tag) {
        TagAppender<T> appender = builders.get(tag);
        return appender == null ? Optional.empty() : Optional.of(appender.getValues());
    }

    /** The built tags of a provider, looked up by tag key. */
    @FunctionalInterface
    public interface TagLookup<T> extends Function<TagKey<T>, Optional<List<T>>> {
    }

    /** The entries of one tag: values and other tags it includes. */
    public static class TagAppender<T> {
        protected final List<T> values = new ArrayList<>();

        public List<T> getValues() {
            return Collections.unmodifiableList(values);
        }
    }
}
