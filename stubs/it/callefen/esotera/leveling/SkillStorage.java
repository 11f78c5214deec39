// Replacement for the esotera skills mod: it.callefen.esotera.leveling.SkillStorage (the skill trees, by category id).
package it.callefen.esotera.leveling;

import it.callefen.esotera.leveling.data.CategoryInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class SkillStorage {

    /** Trees put by mods; build() starts from these. */
    private static final Map<String, CategoryInfo> REGISTERED = new LinkedHashMap<>();

    /** The trees in use (read by the skill screen and the skill lookups), by tree id. */
    public static final Map<String, CategoryInfo> CATEGORYS = new LinkedHashMap<>();

    /** Adds a tree; it is in use at once and kept across build(). Same id replaces. */
    public static void put(CategoryInfo category) {
        REGISTERED.put(category.getId(), category);
        CATEGORYS.put(category.getId(), category);
    }

    /** Rebuilds CATEGORYS from the trees put so far. */
    public static void build() {
        CATEGORYS.clear();
        CATEGORYS.putAll(REGISTERED);
    }
}
