/*
 * Registers the mod's ritual recipes with JEI under the ID etheria:jei_plugin. JEI finds the class
 * through @JeiPlugin, first adds one ritual category, then adds every known ritual as a recipe of
 * that category's type.
 */
package it.callefen.etheria.integration.jei;

import it.callefen.etheria.magic.rituals.RitualRegistry;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public class EtheriaJeiPlugin implements IModPlugin {

    private static final ResourceLocation ID = new ResourceLocation("etheria", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new RitualRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each RitualData value in the registry's map becomes one RitualRecipe, in the map's
        // iteration order.
        List<RitualRecipe> ritualRecipes = RitualRegistry.getAllRituals().values()
                .stream()
                .map(RitualRecipe::new)
                .toList();

        registration.addRecipes(RitualRecipeCategory.TYPE, ritualRecipes);
    }
}
