// Replacement for JEI (mezz.jei.library, 1.20.1): a plain recipe layout: keeps the slots a category places (role, position, ingredients).
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientType;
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

    public List<Slot> getSlots() {
        return Collections.unmodifiableList(slots);
    }

    public List<Slot> getSlots(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.getRole() == role).toList();
    }

    @Override
    public List<List<?>> getSlotIngredients() {
        List<List<?>> result = new ArrayList<>();
        for (Slot slot : slots) {
            result.add(slot.getIngredients());
        }
        return result;
    }

    public static class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<Object> ingredients = new ArrayList<>();
        private String name;

        public Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public <I> Slot addIngredients(IIngredientType<I> type, List<I> toAdd) {
            ingredients.addAll(toAdd);
            return this;
        }

        @Override
        public <I> Slot addIngredient(IIngredientType<I> type, I ingredient) {
            ingredients.add(ingredient);
            return this;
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

        @Override
        public Slot addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return this;
        }

        @Override
        public Slot setSlotName(String name) {
            this.name = name;
            return this;
        }

        public RecipeIngredientRole getRole() {
            return role;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public String getName() {
            return name;
        }

        public List<Object> getIngredients() {
            return Collections.unmodifiableList(ingredients);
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
