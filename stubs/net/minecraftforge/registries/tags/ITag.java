// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.tags.ITag (the members of one tag; a live view).
package net.minecraftforge.registries.tags;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public interface ITag<V> extends Iterable<V> {
    TagKey<V> getKey();

    Stream<V> stream();

    boolean isEmpty();

    int size();

    boolean contains(V value);

    Optional<V> getRandomElement(RandomSource random);

    boolean isBound();
}
