// Stand-in for the JEI API: mezz.jei.api.constants.VanillaTypes.
package mezz.jei.api.constants;

public class VanillaTypes {
}
