// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.DimensionDataStorage (a level's SavedData by name; saved data files are kept as NBT in a map that survives the storage).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The "files" map holds, per data name, the tag a save wrote ({"data": ..., "DataVersion": ...}).
 * A new storage built on the same map (for example after the level is made again) loads from it.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> files;

    public DimensionDataStorage() {
        this(new LinkedHashMap<>());
    }

    public DimensionDataStorage(Map<String, CompoundTag> files) {
        this.files = files;
    }

    /** computeIfAbsent: the cached data, else loaded from its saved tag, else made new */
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T data = m_164858_(loader, name);
        if (data != null) return data;
        T created = factory.get();
        m_164855_(name, created);
        return created;
    }

    /** get: the cached data or the one loaded from its saved tag, else null */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> loader, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        CompoundTag file = files.get(name);
        if (file == null) return null;
        T loaded = loader.apply(file.m_128469_("data").m_6426_());
        cache.put(name, loaded);
        return loaded;
    }

    /** set */
    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    /** save: writes every dirty data to its tag */
    public void m_78151_() {
        cache.forEach((name, data) -> {
            if (data.m_77764_()) files.put(name, data.saveToFileTag());
        });
    }

    /** The saved tags by data name (the stand-in's data folder). */
    public Map<String, CompoundTag> getFiles() {
        return files;
    }
}
