/*
 * Wraps one RitualData for JEI, exposing its main ingredient, a new list copy of its ingredient
 * map's values, and the result stack that the category places in the output slot.
 */
package it.callefen.etheria.integration.jei;

import it.callefen.etheria.magic.rituals.data.RitualData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public record RitualRecipe(RitualData data) {
    public Ingredient getMainIngredient() {
        return data.getMainIngredient();
    }

    public List<Ingredient> getIngredients() {
        return new ArrayList<>(data.getIngredients().values());
    }

    public ItemStack getOutput() {
        return data.getResult().getResultItem();
    }
}
