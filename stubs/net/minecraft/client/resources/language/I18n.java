// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.language.I18n (client translations: a plain key-to-text map, empty unless set).
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.Map;

/** Translations of the selected language. The stand-in starts with none; {@link #setTranslations} fills them. */
public class I18n {
    private static Map<String, String> translations = new HashMap<>();

    private I18n() { }

    /** Replaces the translations (stand-in helper; the game loads them from the language files). */
    public static void setTranslations(Map<String, String> map) { translations = new HashMap<>(map); }

    /** The translated text, formatted with the arguments; the key itself when unknown. */
    public static String m_118938_(String key, Object... args) {
        String pattern = translations.getOrDefault(key, key);
        try {
            return args.length == 0 ? pattern : String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    /** Whether a translation exists for the key. */
    public static boolean m_118936_(String key) { return translations.containsKey(key); }
}
