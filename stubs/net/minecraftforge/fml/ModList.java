// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.ModList (the ids of the loaded mods).
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> mods = new LinkedHashSet<>(Set.of("minecraft", "forge"));

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }

    /** Marks a mod as loaded (the loader calls this). */
    public void addMod(String modId) {
        mods.add(modId);
    }
}
