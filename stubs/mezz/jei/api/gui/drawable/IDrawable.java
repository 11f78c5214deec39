// Stand-in for the JEI API: mezz.jei.api.gui.drawable.IDrawable.
package mezz.jei.api.gui.drawable;

public class IDrawable {
}
