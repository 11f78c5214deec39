// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.registration.IRecipeCategoryRegistration (where plugins add their recipe categories).
package mezz.jei.api.registration;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoryRegistration {

    void addRecipeCategories(IRecipeCategory<?>... recipeCategories);

    IJeiHelpers getJeiHelpers();
}
