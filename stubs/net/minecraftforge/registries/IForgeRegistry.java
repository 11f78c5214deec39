// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.IForgeRegistry (a registry of named values).
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.tags.ITagManager;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    ResourceLocation getRegistryName();

    void register(ResourceLocation key, V value);

    boolean containsKey(ResourceLocation key);

    /** null when absent */
    V getValue(ResourceLocation key);

    /** null when absent */
    ResourceLocation getKey(V value);

    Optional<ResourceKey<V>> getResourceKey(V value);

    Collection<V> getValues();

    ITagManager<V> tags();
}
