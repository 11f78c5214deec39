// Replacement for JEI (mezz.jei.library, 1.20.1): a plain IRecipeRegistration that keeps the recipes it is given, by recipe type.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;

public class RecipeRegistration implements IRecipeRegistration {

    private final IJeiHelpers jeiHelpers;
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    public RecipeRegistration(IJeiHelpers jeiHelpers) {
        this.jeiHelpers = jeiHelpers;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipesToAdd) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(recipesToAdd);
    }

    /** The recipes added for a type (empty if none). */
    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> recipeType) {
        List<Object> list = recipes.get(recipeType);
        return list == null ? List.of() : Collections.unmodifiableList((List<T>) (List<?>) list);
    }
}
