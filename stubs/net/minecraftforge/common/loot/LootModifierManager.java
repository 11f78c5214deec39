// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.loot.LootModifierManager (reads the global loot modifier list and applies the modifiers to generated loot).
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.RegistryCodecs;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * On first use (after the registries are filled) every classpath copy of
 * data/forge/loot_modifiers/global_loot_modifiers.json is read ({"replace": bool, "entries": [ids]});
 * each id names data/&lt;ns&gt;/loot_modifiers/&lt;path&gt;.json, decoded with
 * IGlobalLootModifier.DIRECT_CODEC (its "type" picks the registered codec). modifyLoot runs the
 * modifiers in list order; reload() forgets them so the files are read again.
 */
public final class LootModifierManager {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String LIST_PATH = "data/forge/loot_modifiers/global_loot_modifiers.json";

    private static volatile Map<ResourceLocation, IGlobalLootModifier> modifiers;

    private LootModifierManager() {
    }

    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        ObjectArrayList<ItemStack> loot = generatedLoot;
        for (IGlobalLootModifier modifier : getAllLootMods()) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }

    public static synchronized List<IGlobalLootModifier> getAllLootMods() {
        if (modifiers == null) {
            // Loaded once on first use and then kept, whereas Forge reloads its modifiers with the
            // data packs on each server start and reload.
            modifiers = load();
        }
        return new ArrayList<>(modifiers.values());
    }

    public static synchronized Map<ResourceLocation, IGlobalLootModifier> getModifiers() {
        getAllLootMods();
        return Collections.unmodifiableMap(modifiers);
    }

    private static Map<ResourceLocation, IGlobalLootModifier> load() {
        List<ResourceLocation> entries = new ArrayList<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = LootModifierManager.class.getClassLoader();
        try {
            // Lists come from every classpath copy in class-loader order, while Forge reads them
            // from the loaded data packs in pack order.
            Enumeration<URL> lists = loader.getResources(LIST_PATH);
            while (lists.hasMoreElements()) {
                URL url = lists.nextElement();
                try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        entries.clear();
                    }
                    if (json.has("entries")) {
                        for (JsonElement entry : json.getAsJsonArray("entries")) {
                            ResourceLocation id = ResourceLocation.m_135820_(entry.getAsString());
                            if (id != null && !entries.contains(id)) entries.add(id);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read global loot modifier list {}", url, e);
                }
            }
        } catch (IOException e) {
            LOGGER.error("Couldn't look up {}", LIST_PATH, e);
        }
        Map<ResourceLocation, IGlobalLootModifier> result = new LinkedHashMap<>();
        for (ResourceLocation id : entries) {
            RegistryCodecs.readDataJson("loot_modifiers", id).ifPresentOrElse(
                    json -> IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                            .resultOrPartial(error -> LOGGER.error("Couldn't parse loot modifier {}: {}", id, error))
                            .ifPresent(modifier -> result.put(id, modifier)),
                    () -> LOGGER.error("Missing loot modifier file for {}", id));
        }
        return result;
    }
}
