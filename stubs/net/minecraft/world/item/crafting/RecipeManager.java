// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.crafting.RecipeManager (recipes by type and id; added with add).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final RecipeManager SHARED = new RecipeManager();
    private final Map<ResourceLocation, Recipe<?>> byId = new LinkedHashMap<>();

    /** The one manager levels use unless given another. */
    public static RecipeManager shared() {
        return SHARED;
    }

    /** Adds (or replaces) a recipe by its id. */
    public void add(Recipe<?> recipe) {
        byId.put(recipe.m_6423_(), recipe);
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

    /** getRecipeFor: the first recipe of the type matching the container */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (T r : m_44013_(type)) {
            if (r.m_5818_(container, level)) return Optional.of(r);
        }
        return Optional.empty();
    }

    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() {
        return byId.values();
    }

    /** getRecipeIds */
    public java.util.stream.Stream<ResourceLocation> m_44073_() {
        return byId.keySet().stream();
    }
}
