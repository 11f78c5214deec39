// Stand-in for Minecraft 1.20.1: net.minecraft.core.Registry (named values; the one implementation is Forge's ForgeRegistry).
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends IdMap<T>, HolderLookup.RegistryLookup<T> {
    /** getKey(value): null when absent */
    ResourceLocation m_7981_(T value);

    /** getResourceKey(value) */
    Optional<ResourceKey<T>> m_7854_(T value);

    /** get(location): null when absent */
    T m_7745_(ResourceLocation location);

    /** getHolder(key) */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** holders */
    Stream<Holder.Reference<T>> m_203611_();

}
