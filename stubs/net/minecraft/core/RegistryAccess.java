// Stand-in for Minecraft 1.20.1: net.minecraft.core.RegistryAccess (gives registries by key).
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.RegistryManager;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The stand-in's one registry access: every registry of {@link RegistryManager} (created empty on first ask). */
    RegistryAccess HOST = new RegistryAccess() {
        @Override
        public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.of(RegistryManager.get(key));
        }
    };

    /** registry(key) */
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    /** registryOrThrow(key) */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> m_254861_(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>m_6632_(key).map(r -> r);
    }
}
