// Stand-in for the JEI API: mezz.jei.api.registration.IRecipeRegistration.
package mezz.jei.api.registration;

public class IRecipeRegistration {
}
