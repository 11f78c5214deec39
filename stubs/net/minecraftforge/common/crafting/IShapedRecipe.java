// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.crafting.IShapedRecipe (a recipe laid out on a grid of a given width).
package net.minecraftforge.common.crafting;

import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;

public interface IShapedRecipe<T extends Container> extends Recipe<T> {
    int getRecipeWidth();
}
