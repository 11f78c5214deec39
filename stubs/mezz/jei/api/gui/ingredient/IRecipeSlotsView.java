// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.ingredient.IRecipeSlotsView (the slots of a shown recipe).
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {

    /** The ingredients of every slot, in the order the slots were added. */
    List<List<?>> getSlotIngredients();
}
