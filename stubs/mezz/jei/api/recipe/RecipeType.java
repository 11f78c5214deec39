// Stand-in for the JEI API: mezz.jei.api.recipe.RecipeType.
package mezz.jei.api.recipe;

public class RecipeType<T> {
}
