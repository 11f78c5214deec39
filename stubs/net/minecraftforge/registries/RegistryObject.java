// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.RegistryObject (a handle on a registry entry, filled when its register event has run).
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final ResourceKey<T> key;
    private T value;

    private RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
        this.key = ResourceKey.m_135785_(RegistryObject.<T>castKey(registryKey), name);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<? extends Registry<T>> castKey(ResourceKey<? extends Registry<?>> k) {
        return (ResourceKey<? extends Registry<T>>) k;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry.getRegistryKey());
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ResourceKey<? extends Registry<T>> registryKey, String modid) {
        return new RegistryObject<>(name, registryKey);
    }

    /** Looks the entry up in its registry; called after each register event of that registry. */
    @SuppressWarnings("unchecked")
    public void updateReference() {
        ForgeRegistry<?> reg = RegistryManager.get(registryKey.m_135782_());
        // Forge sets the value only when the registry contains the name; here getValue falls back
        // to the default entry, so an unregistered block resolves to minecraft:air instead of
        // null.
        this.value = reg == null ? null : (T) reg.getValue(name);
    }

    /**
     * @throws NullPointerException when the entry is not registered (yet)
     */
    @Override
    public T get() {
        // In Forge, get only reads the stored value; here a null value first triggers a fresh
        // lookup, so get works even when updateReference has not run.
        if (value == null) updateReference();
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId() {
        return name;
    }

    public boolean isPresent() {
        if (value == null) updateReference();
        return value != null;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RegistryObject<?> r && r.name.equals(name) && r.registryKey == registryKey;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
