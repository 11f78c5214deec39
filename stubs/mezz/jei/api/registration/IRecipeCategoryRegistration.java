// Stand-in for the JEI API: mezz.jei.api.registration.IRecipeCategoryRegistration.
package mezz.jei.api.registration;

public class IRecipeCategoryRegistration {
}
