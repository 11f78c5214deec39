// Replacement for JEI (mezz.jei.library, 1.20.1): plays JEI's loading of plugins: categories first, then recipes; then lays out recipes on request.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;

public class PluginLoader {

    private final IJeiHelpers jeiHelpers;
    private final RecipeCategoryRegistration categories;
    private final RecipeRegistration recipes;
    private final List<IModPlugin> plugins = new ArrayList<>();

    public PluginLoader() {
        this.jeiHelpers = new JeiHelpers();
        this.categories = new RecipeCategoryRegistration(jeiHelpers);
        this.recipes = new RecipeRegistration(jeiHelpers);
    }

    /** Calls every plugin's registerCategories, then every plugin's registerRecipes. */
    public static PluginLoader load(IModPlugin... plugins) {
        PluginLoader loader = new PluginLoader();
        loader.plugins.addAll(List.of(plugins));
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(loader.categories);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(loader.recipes);
        }
        return loader;
    }

    public RecipeCategoryRegistration getCategoryRegistration() {
        return categories;
    }

    public RecipeRegistration getRecipeRegistration() {
        return recipes;
    }

    /** Lets the category place one recipe's slots, with no focus. */
    public static <T> RecipeLayout layout(IRecipeCategory<T> category, T recipe) {
        RecipeLayout layout = new RecipeLayout();
        category.setRecipe(layout, recipe, IFocusGroup.EMPTY);
        return layout;
    }
}
