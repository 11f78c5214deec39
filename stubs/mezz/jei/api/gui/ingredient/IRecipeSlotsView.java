// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.ingredient.IRecipeSlotsView (the slots of a shown recipe).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
