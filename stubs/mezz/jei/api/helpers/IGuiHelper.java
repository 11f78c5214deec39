// Stand-in for the JEI API: mezz.jei.api.helpers.IGuiHelper.
package mezz.jei.api.helpers;

public class IGuiHelper {
}
