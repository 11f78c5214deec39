// Stand-in for Minecraft 1.20.1: net.minecraft.core.Holder (a value, optionally bound to a registry key).
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.RegistryManager;

public interface Holder<T> extends Supplier<T> {
    /** The value (same as {@link #m_203334_()}). */
    @Override
    default T get() {
        return m_203334_();
    }

    /** value */
    T m_203334_();

    /** isBound */
    default boolean m_203633_() {
        return true;
    }

    /** is(key) */
    default boolean m_203565_(ResourceKey<T> key) {
        return m_203543_().map(k -> k == key).orElse(false);
    }

    /** is(tag): the value belongs to the tag in its registry */
    default boolean m_203656_(TagKey<T> tag) {
        return RegistryManager.get(tag.registry()).tagContains(tag, m_203334_());
    }

    /** unwrapKey */
    Optional<ResourceKey<T>> m_203543_();

    /** A registry entry: key and value. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** key */
        public ResourceKey<T> m_205785_() {
            return key;
        }

        @Override
        public T m_203334_() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry");
            return value;
        }

        @Override
        public boolean m_203633_() {
            return value != null;
        }

        /** Binds the value (used by the registry). */
        public void bindValue(T v) {
            this.value = v;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            return Optional.of(key);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
