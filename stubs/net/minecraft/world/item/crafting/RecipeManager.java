// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.crafting.RecipeManager (recipes by type and id).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;

public class RecipeManager {
    private static final RecipeManager SHARED = new RecipeManager();
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** The one manager levels use unless given another. */
    public static RecipeManager shared() {
        return SHARED;
    }

    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> out = new ArrayList<>();
        for (Recipe<?> r : byId.values()) {
            if (r.m_6671_() == type) out.add((T) r);
        }
        return out;
    }
}
