// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.gui.builder.IIngredientAcceptor (takes the ingredients of a slot).
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {

    /** Adds the item stacks the ingredient matches. */
    THIS addIngredients(Ingredient ingredient);

    THIS addItemStack(ItemStack stack);
}
