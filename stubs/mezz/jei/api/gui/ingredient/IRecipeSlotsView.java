// Stand-in for the JEI API: mezz.jei.api.gui.ingredient.IRecipeSlotsView.
package mezz.jei.api.gui.ingredient;

public class IRecipeSlotsView {
}
