// Replacement for JEI (mezz.jei.library, 1.20.1): a plain IRecipeCategoryRegistration that keeps the categories it is given.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;

public class RecipeCategoryRegistration implements mezz.jei.api.registration.IRecipeCategoryRegistration {

    private final IJeiHelpers jeiHelpers;
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();

    public RecipeCategoryRegistration(IJeiHelpers jeiHelpers) {
        this.jeiHelpers = jeiHelpers;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        // In this stub an empty call passes silently, while JEI rejects it with an exception.
        for (IRecipeCategory<?> category : recipeCategories) {
            for (IRecipeCategory<?> existing : categories) {
                if (existing.getRecipeType().getUid().equals(category.getRecipeType().getUid())) {
                    throw new IllegalArgumentException("Recipe category already registered: " + category.getRecipeType());
                }
            }
            categories.add(category);
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return jeiHelpers;
    }

    public List<IRecipeCategory<?>> getCategories() {
        return Collections.unmodifiableList(categories);
    }
}
