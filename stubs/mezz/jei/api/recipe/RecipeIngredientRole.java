// Stand-in for the JEI API: mezz.jei.api.recipe.RecipeIngredientRole.
package mezz.jei.api.recipe;

public class RecipeIngredientRole {
}
