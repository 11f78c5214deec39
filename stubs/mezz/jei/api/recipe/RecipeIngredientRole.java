// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.recipe.RecipeIngredientRole (what a slot's ingredient does in a recipe).
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT,
    OUTPUT,
    CATALYST,
    RENDER_ONLY
}
