// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.builder.IIngredientAcceptor (takes the ingredients of a slot).
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {

    <I> THIS addIngredients(IIngredientType<I> type, List<I> ingredients);

    <I> THIS addIngredient(IIngredientType<I> type, I ingredient);

    /** Adds the item stacks the ingredient matches. */
    THIS addIngredients(Ingredient ingredient);

    THIS addItemStack(ItemStack stack);

    THIS addItemStacks(List<ItemStack> stacks);
}
