// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.helpers.IGuiHelper (makes drawables).
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.ingredients.IIngredientType;

public interface IGuiHelper {

    IDrawable createBlankDrawable(int width, int height);

    /** A 16x16 drawable showing one ingredient. */
    <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient);
}
