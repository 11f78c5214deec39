// Replacement for JEI (mezz.jei.library, 1.20.1): a plain IGuiHelper whose drawables keep their size and content and draw nothing.
package mezz.jei.library;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.IIngredientType;

public class GuiHelper implements IGuiHelper {

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new BlankDrawable(width, height);
    }

    @Override
    public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
        return new IngredientDrawable<>(type, ingredient);
    }

    public record BlankDrawable(int width, int height) implements IDrawable {
    }

    public record IngredientDrawable<V>(IIngredientType<V> type, V ingredient) implements IDrawable {
    }
}
