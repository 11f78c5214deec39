// Replacement for JEI (mezz.jei.api, 1.20.1): mezz.jei.api.ingredients.IIngredientType (a kind of ingredient, named by its class).
package mezz.jei.api.ingredients;

@FunctionalInterface
public interface IIngredientType<T> {

    Class<? extends T> getIngredientClass();
}
