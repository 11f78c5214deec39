// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.builder.IRecipeSlotBuilder (one slot of a recipe layout).
package mezz.jei.api.gui.builder;

public interface IRecipeSlotBuilder extends IIngredientAcceptor<IRecipeSlotBuilder> {
}
