// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.registries.GameData (name prefixes).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;

public final class GameData {
    private GameData() {
    }

    /** A name with the active mod id (or minecraft) prefixed when it has none. */
    public static ResourceLocation checkPrefix(String name) {
        int i = name.lastIndexOf(':');
        String prefix = i == -1 ? ModLoadingContext.get().getActiveNamespace() : name.substring(0, i);
        return new ResourceLocation(prefix, i == -1 ? name : name.substring(i + 1));
    }
}
