// Stand-in for the JEI API: mezz.jei.api.IModPlugin.
package mezz.jei.api;

public class IModPlugin {
}
