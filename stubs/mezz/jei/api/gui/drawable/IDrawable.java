// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.drawable.IDrawable (something of a fixed size JEI draws; drawing does nothing here).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
