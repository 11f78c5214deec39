// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.RegistryManager (all registries by key; a registry is created on first ask).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryManager {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    /** The defaulted registries and their default names. */
    private static final Map<ResourceLocation, ResourceLocation> DEFAULTS = Map.of(
            new ResourceLocation("minecraft", "block"), new ResourceLocation("minecraft", "air"),
            new ResourceLocation("minecraft", "item"), new ResourceLocation("minecraft", "air"),
            new ResourceLocation("minecraft", "entity_type"), new ResourceLocation("minecraft", "pig"),
            new ResourceLocation("minecraft", "fluid"), new ResourceLocation("minecraft", "empty"));

    private RegistryManager() {
    }

    /** The registry for the key (created empty when new). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized <T> ForgeRegistry<T> get(ResourceKey<? extends Registry<? extends T>> key) {
        return (ForgeRegistry<T>) REGISTRIES.computeIfAbsent(key.m_135782_(), n -> new ForgeRegistry<>((ResourceKey) key, DEFAULTS.get(n)));
    }

    /** The registry with that name, or null. */
    public static synchronized ForgeRegistry<?> get(ResourceLocation name) {
        return REGISTRIES.get(name);
    }

    /** Every registry created so far, in creation order. */
    public static synchronized List<ForgeRegistry<?>> all() {
        return new ArrayList<>(REGISTRIES.values());
    }
}
