// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.ForgeRegistry (the one registry implementation: maps by name and value, ids, holders, tags).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, Holder.Reference<V>> byName = new LinkedHashMap<>();
    private final Map<V, Holder.Reference<V>> byValue = new IdentityHashMap<>();
    private final List<V> byId = new ArrayList<>();
    private final Map<V, Integer> ids = new IdentityHashMap<>();
    private final Map<TagKey<V>, Set<V>> tags = new LinkedHashMap<>();
    private final TagManager tagManager = new TagManager();
    private final ResourceLocation defaultKey;

    /**
     * @param defaultKey for a defaulted registry (blocks and items: minecraft:air, entity types:
     *                   minecraft:pig, fluids: minecraft:empty), else null
     */
    public ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    /** Adds (or replaces) the value under the name; a replaced value keeps the old id. */
    @Override
    public synchronized void register(ResourceLocation name, V value) {
        if (value == null) throw new IllegalArgumentException("Can't use a null-value with the registry " + getRegistryName() + " for " + name);
        Holder.Reference<V> ref = byName.get(name);
        if (ref != null && ref.m_203633_()) {
            V old = ref.m_203334_();
            byValue.remove(old);
            Integer id = ids.remove(old);
            if (id != null) {
                byId.set(id, value);
                ids.put(value, id);
            }
            ref.bindValue(value);
        } else {
            if (ref == null) {
                ref = new Holder.Reference<>(ResourceKey.m_135785_(key, name), value);
                byName.put(name, ref);
            } else {
                ref.bindValue(value);
            }
            // Ids here run from 0 upward in registration order, whereas Forge hands them out from
            // a bitset within the registry's id range.
            ids.put(value, byId.size());
            byId.add(value);
        }
        byValue.putIfAbsent(value, ref);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        Holder.Reference<V> r = byName.get(name);
        return r != null && r.m_203633_();
    }

    /** The value, or for an unknown name the default's value (null when there is no default). */
    @Override
    public V getValue(ResourceLocation name) {
        Holder.Reference<V> r = byName.get(name);
        if (r != null && r.m_203633_()) return r.m_203334_();
        if (defaultKey == null || defaultKey.equals(name)) return null;
        return getValue(defaultKey);
    }

    /** The name, or for an unknown value the default name (null when there is no default). */
    @Override
    public ResourceLocation getKey(V value) {
        Holder.Reference<V> r = byValue.get(value);
        return r == null ? defaultKey : r.m_205785_().m_135782_();
    }

    @Override
    public Optional<ResourceKey<V>> getResourceKey(V value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::m_205785_);
    }

    @Override
    public Collection<V> getValues() {
        // Forge returns a live unmodifiable view of the values; this stub returns a copy taken at
        // the call, in id order, which later registrations do not change.
        return Collections.unmodifiableList(new ArrayList<>(byId));
    }

    /** The holder for a name, created unbound when the name is not registered yet (bound on register). */
    public synchronized Holder.Reference<V> referenceFor(ResourceLocation name) {
        return byName.computeIfAbsent(name, n -> new Holder.Reference<>(ResourceKey.m_135785_(key, n), null));
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    // ---- tags ----

    @Override
    public ITagManager<V> tags() {
        return tagManager;
    }

    /** True when the value is a member of the tag. */
    public boolean tagContains(TagKey<V> tag, V value) {
        Set<V> s = tags.get(tag);
        return s != null && s.contains(value);
    }

    private final class TagManager implements ITagManager<V> {
        @Override
        public ITag<V> getTag(TagKey<V> name) {
            return new TagView(name);
        }

        @Override
        public Stream<ITag<V>> stream() {
            return tags.keySet().stream().map(TagView::new);
        }

        @Override
        public void addToTag(TagKey<V> name, Collection<? extends V> values) {
            tags.computeIfAbsent(name, n -> new LinkedHashSet<>()).addAll(values);
        }

        @Override
        public Iterator<ITag<V>> iterator() {
            return stream().iterator();
        }
    }

    private final class TagView implements ITag<V> {
        private final TagKey<V> name;

        TagView(TagKey<V> name) {
            this.name = name;
        }

        private Set<V> members() {
            return tags.getOrDefault(name, Set.of());
        }

        @Override
        public Stream<V> stream() {
            return members().stream();
        }

        @Override
        public boolean isEmpty() {
            return members().isEmpty();
        }

        @Override
        public boolean contains(V value) {
            return members().contains(value);
        }

        @Override
        public Iterator<V> iterator() {
            return members().iterator();
        }
    }

    // ---- vanilla Registry view ----

    @Override
    public ResourceLocation m_7981_(V value) {
        return getKey(value);
    }

    @Override
    public Optional<ResourceKey<V>> m_7854_(V value) {
        return getResourceKey(value);
    }

    @Override
    public V m_7745_(ResourceLocation location) {
        return location == null ? null : getValue(location);
    }

    @Override
    public Optional<Holder.Reference<V>> m_203636_(ResourceKey<V> k) {
        return Optional.ofNullable(byName.get(k.m_135782_())).filter(Holder.Reference::m_203633_);
    }

    @Override
    public Optional<Holder.Reference<V>> m_254902_(ResourceKey<V> k) {
        return m_203636_(k);
    }

    @Override
    public Stream<Holder.Reference<V>> m_203611_() {
        return new ArrayList<>(byName.values()).stream().filter(Holder.Reference::m_203633_);
    }

    @Override
    public int m_7447_(V value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    @Override
    public V m_7942_(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    @Override
    public String toString() {
        return "Registry[" + getRegistryName() + " (" + byId.size() + ")]";
    }
}
