// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.registration.IRecipeRegistration (where plugins add the recipes of a category).
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {

    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
