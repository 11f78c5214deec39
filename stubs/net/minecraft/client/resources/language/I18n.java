// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.language.I18n (client translations: a plain key-to-text map, empty).
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.Map;

/** Translations of the selected language. The stand-in has none. */
public class I18n {
    private static Map<String, String> translations = new HashMap<>();

    private I18n() { }

    /** Whether a translation exists for the key. */
    public static boolean m_118936_(String key) { return translations.containsKey(key); }
}
