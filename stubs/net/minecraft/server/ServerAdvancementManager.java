// Stand-in for Minecraft 1.20.1: net.minecraft.server.ServerAdvancementManager (advancements by id, read on demand from data/<ns>/advancements/<path>.json on the classpath).
package net.minecraft.server;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<Advancement>> advancements = new HashMap<>();
    private final Map<java.util.UUID, PlayerAdvancements> players = new HashMap<>();

    /** The advancement with that id, or null when there is no such file. */
    @Nullable
    public Advancement m_136041_(ResourceLocation id) {
        // Advancements are read lazily from the classpath on first lookup and cached, a missing
        // one too; Minecraft loads them all from data packs on reload.
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    /** The progress store of a player (kept per UUID, so it survives respawns). */
    public PlayerAdvancements playerAdvancements(ServerPlayer player) {
        // This stub keeps progress here per UUID; in Minecraft the player list holds each player's
        // advancements.
        return players.computeIfAbsent(player.m_20148_(), u -> new PlayerAdvancements(this));
    }

    private static Optional<Advancement> load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json";
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = ServerAdvancementManager.class.getClassLoader();
        try (InputStream in = cl.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> criteria = new ArrayList<>();
            if (json.has("criteria")) criteria.addAll(json.getAsJsonObject("criteria").keySet());
            String[][] requirements;
            if (json.has("requirements")) {
                JsonArray outer = json.getAsJsonArray("requirements");
                requirements = new String[outer.size()][];
                for (int i = 0; i < outer.size(); i++) {
                    JsonArray inner = outer.get(i).getAsJsonArray();
                    requirements[i] = new String[inner.size()];
                    int j = 0;
                    for (JsonElement e : inner) requirements[i][j++] = e.getAsString();
                }
            } else {
                requirements = new String[criteria.size()][];
                for (int i = 0; i < criteria.size(); i++) requirements[i] = new String[]{criteria.get(i)};
            }
            return Optional.of(new Advancement(id, criteria, requirements));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
