package it.callefen.etheria.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * The Mage Micon's long texts, kept apart from the game's lang files: one JSON object per language
 * at assets/etheria/magemicon/lang/&lt;language&gt;.json, mapping a text key to a string or to an
 * array of lines (joined with line breaks). Keys missing from the current language fall back to
 * en_us. Tables are read once per language and cached.
 */
public class TranslationHandler {
    private static final String DEFAULT_LANGUAGE = "en_us";
    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    /** The keys known in the current language (en_us keys included). */
    public static synchronized Set<String> build() {
        return Collections.unmodifiableSet(getTable().keySet());
    }

    /** The text for key in the current language, or the key itself when none is known. */
    public static synchronized String translate(String key) {
        if (key == null) return "";
        return getTable().getOrDefault(key, key);
    }

    private static Map<String, String> getTable() {
        String language = currentLanguage();
        return CACHE.computeIfAbsent(language, lang -> {
            Map<String, String> table = new HashMap<>(load(DEFAULT_LANGUAGE));
            if (!lang.equals(DEFAULT_LANGUAGE)) table.putAll(load(lang));
            return table;
        });
    }

    private static String currentLanguage() {
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null && mc.f_91066_ != null && mc.f_91066_.f_92075_ != null && !mc.f_91066_.f_92075_.isEmpty())
                return mc.f_91066_.f_92075_.toLowerCase();
        } catch (RuntimeException | LinkageError ignored) {
            // No client (dedicated server): the default language is used.
        }
        return DEFAULT_LANGUAGE;
    }

    private static Map<String, String> load(String language) {
        Map<String, String> table = new HashMap<>();
        String path = "/assets/etheria/magemicon/lang/" + language + ".json";
        try (InputStream in = TranslationHandler.class.getResourceAsStream(path)) {
            if (in == null) return table;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (!root.isJsonObject()) return table;
                JsonObject object = root.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value.isJsonArray()) {
                        StringBuilder text = new StringBuilder();
                        JsonArray lines = value.getAsJsonArray();
                        for (int i = 0; i < lines.size(); i++) {
                            if (i > 0) text.append('\n');
                            text.append(lines.get(i).getAsString());
                        }
                        table.put(entry.getKey(), text.toString());
                    } else if (value.isJsonPrimitive()) {
                        table.put(entry.getKey(), value.getAsString());
                    }
                }
            }
        } catch (Exception ignored) {
            // An unreadable file counts as an empty table.
        }
        return table;
    }
}
