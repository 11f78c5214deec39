// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.constants.VanillaTypes (ingredient types of vanilla objects).
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {

    public static final IIngredientType<ItemStack> ITEM_STACK = () -> ItemStack.class;

    private VanillaTypes() {
    }
}
