// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.LootDataManager (loot tables by id, read from data/<ns>/loot_tables/<path>.json on first use).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.RegistryCodecs;

/**
 * Tables are cached. A table with no JSON file is an empty table that still carries its id, so the
 * global loot modifiers see which table was asked for. Tables can also be put in directly.
 */
public class LootDataManager {
    private static final Map<ResourceLocation, LootTable> SHARED = new ConcurrentHashMap<>();

    private final Map<ResourceLocation, LootTable> tables = new ConcurrentHashMap<>();

    /** getLootTable */
    public LootTable m_278676_(ResourceLocation id) {
        return tables.computeIfAbsent(id, LootDataManager::loadOrEmpty);
    }

    /** The table from the data files (used for nested table entries), null when absent. */
    @Nullable
    static LootTable lookup(ResourceLocation id) {
        return SHARED.computeIfAbsent(id, LootDataManager::loadOrEmpty);
    }

    private static LootTable loadOrEmpty(ResourceLocation id) {
        Optional<JsonElement> json = RegistryCodecs.readDataJson("loot_tables", id);
        if (json.isPresent() && json.get().isJsonObject()) {
            try {
                return LootTable.fromJson(json.get().getAsJsonObject(), id);
            } catch (RuntimeException e) {
                org.apache.logging.log4j.LogManager.getLogger().error("Couldn't parse loot table {}", id, e);
            }
        }
        return new LootTable(java.util.List.of(), id);
    }
}
