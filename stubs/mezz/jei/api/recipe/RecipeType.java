// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.recipe.RecipeType (id and class of the recipes of one category).
package mezz.jei.api.recipe;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T> {

    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public static <T> RecipeType<T> create(String namespace, String path, Class<? extends T> recipeClass) {
        return new RecipeType<>(new ResourceLocation(namespace, path), recipeClass);
    }

    /**
     * Only the uid can be read from this stub. JEI's RecipeType also exposes its recipe class
     * through getRecipeClass.
     */
    public ResourceLocation getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RecipeType<?> type && uid.equals(type.uid) && recipeClass == type.recipeClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, recipeClass);
    }

    @Override
    public String toString() {
        return "RecipeType[" + uid + "]";
    }
}
