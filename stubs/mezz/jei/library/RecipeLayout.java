// Replacement for JEI (mezz.jei.library, 1.20.1): a plain recipe layout: keeps the slots a category places (role, position, ingredients).
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class RecipeLayout implements IRecipeLayoutBuilder, IRecipeSlotsView {

    private final List<Slot> slots = new ArrayList<>();

    @Override
    public Slot addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    /**
     * This lookup exists only in the stub. JEI's IRecipeSlotsView is read through getSlotViews,
     * and the stub's IRecipeSlotsView declares no methods.
     */
    public List<Slot> getSlots(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.getRole() == role).toList();
    }

    public static class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<Object> ingredients = new ArrayList<>();

        public Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public Slot addIngredients(Ingredient ingredient) {
            ingredients.addAll(Arrays.asList(ingredient.m_43908_()));
            return this;
        }

        @Override
        public Slot addItemStack(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        public RecipeIngredientRole getRole() {
            return role;
        }

        /** The item stacks among this slot's ingredients. */
        public List<ItemStack> getItemStacks() {
            List<ItemStack> stacks = new ArrayList<>();
            for (Object ingredient : ingredients) {
                if (ingredient instanceof ItemStack stack) {
                    stacks.add(stack);
                }
            }
            return stacks;
        }
    }
}
