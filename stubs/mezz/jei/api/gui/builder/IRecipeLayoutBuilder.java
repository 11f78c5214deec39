// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.builder.IRecipeLayoutBuilder (places the slots of one recipe).
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {

    /** Adds a slot at x, y (pixels from the category's top left). */
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
}
