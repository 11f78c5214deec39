// Stand-in for the JEI API: mezz.jei.api.gui.builder.IRecipeLayoutBuilder.
package mezz.jei.api.gui.builder;

public class IRecipeLayoutBuilder {
}
