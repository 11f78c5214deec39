// Stand-in for the JEI API: mezz.jei.api.JeiPlugin.
package mezz.jei.api;

public @interface JeiPlugin {
}
