// Stand-in for the JEI API: mezz.jei.api.recipe.IFocusGroup.
package mezz.jei.api.recipe;

public class IFocusGroup {
}
