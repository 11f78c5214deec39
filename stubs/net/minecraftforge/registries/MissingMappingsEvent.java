// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.MissingMappingsEvent (saved ids no longer registered; listeners remap them).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class MissingMappingsEvent extends Event {
    private final List<Mapping<?>> mappings = new ArrayList<>();

    public MissingMappingsEvent() {
    }

    /** Adds missing ids of one registry (for the host or a test). */
    public <T> MissingMappingsEvent addMissing(ResourceKey<? extends Registry<T>> registryKey, Collection<ResourceLocation> ids) {
        for (ResourceLocation id : ids) mappings.add(new Mapping<T>(registryKey, id));
        return this;
    }

    /** The missing ids of that registry within the namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> out = new ArrayList<>();
        for (Mapping<?> m : mappings)
            if (m.registryKey.m_135782_().equals(registryKey.m_135782_()) && m.key.m_135827_().equals(namespace)) out.add((Mapping<T>) m);
        return out;
    }

    public enum Action {
        DEFAULT,
        IGNORE,
        WARN,
        FAIL,
        REMAP
    }

    /**
     * Only remap is offered; Forge's Mapping also has ignore, warn and fail, so the action here
     * can only become REMAP.
     */
    public static class Mapping<T> {
        private final ResourceKey<? extends Registry<T>> registryKey;
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation key) {
            this.registryKey = registryKey;
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        public void remap(T value) {
            if (value == null) throw new IllegalArgumentException("Cannot remap to null value");
            action = Action.REMAP;
            target = value;
        }

        /** The remap target, or null. */
        public T getTarget() {
            return target;
        }
    }
}
