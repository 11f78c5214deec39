// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.tags.ITagManager (the tags of one registry).
package net.minecraftforge.registries.tags;

import java.util.Collection;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface ITagManager<V> extends Iterable<ITag<V>> {
    /** The tag (empty view when nothing is bound). */
    ITag<V> getTag(TagKey<V> name);

    Stream<ITag<V>> stream();

    /** Stand-in addition (tag JSON is not loaded): adds members to a tag. */
    void addToTag(TagKey<V> name, Collection<? extends V> values);
}
