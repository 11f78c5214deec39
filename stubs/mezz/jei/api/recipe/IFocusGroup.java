// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.recipe.IFocusGroup (what the user is looking up; empty here unless a caller fills it).
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {

    IFocusGroup EMPTY = List::of;

    /** The focused ingredients. */
    List<?> getFocusedIngredients();
}
