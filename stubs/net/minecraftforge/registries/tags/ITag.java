// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.tags.ITag (the members of one tag; a live view).
package net.minecraftforge.registries.tags;

import java.util.stream.Stream;

public interface ITag<V> extends Iterable<V> {
    Stream<V> stream();

    boolean isEmpty();

    boolean contains(V value);
}
