// Stand-in for the JEI API: mezz.jei.api.recipe.category.IRecipeCategory.
package mezz.jei.api.recipe.category;

public class IRecipeCategory<T> {
}
