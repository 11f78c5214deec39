package it.callefen.etheria.rituals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import it.callefen.etheria.integration.jei.EtheriaJeiPlugin;
import it.callefen.etheria.integration.jei.RitualRecipe;
import it.callefen.etheria.integration.jei.RitualRecipeCategory;
import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.PluginLoader;
import mezz.jei.library.RecipeLayout;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.GameHost;

import org.junit.jupiter.api.Test;

/** JEI loads the plugin (categories, then recipes) and lays the ritual recipes out. */
class RitualJeiTest {
    @Test
    @SuppressWarnings("unchecked")
    void pluginRegistersTheRitualCategoryAndOneRecipePerRitual() {
        GameHost.boot(FMLEnvironment.dist);
        PluginLoader jei = PluginLoader.load(new EtheriaJeiPlugin());

        List<IRecipeCategory<?>> categories = jei.getCategoryRegistration().getCategories();
        assertEquals(1, categories.size());
        assertSame(RitualRecipeCategory.TYPE, categories.get(0).getRecipeType());
        List<RitualRecipe> recipes = jei.getRecipeRegistration().getRecipes(RitualRecipeCategory.TYPE);
        Set<RitualData> registered = Set.copyOf(RitualRegistry.getAllRituals().values());
        assertEquals(registered.size(), recipes.size());
        assertEquals(registered, recipes.stream().map(RitualRecipe::data).collect(Collectors.toSet()));

        RitualRecipe anchor = recipes.stream()
                .filter(r -> r.getOutput().m_41720_() == ItemRegistry.ANCHOR_OF_SOURCE.get()).findFirst().orElseThrow();
        RecipeLayout layout = PluginLoader.layout((IRecipeCategory<RitualRecipe>) categories.get(0), anchor);
        List<Item> inputs = layout.getSlots(RecipeIngredientRole.INPUT).stream()
                .flatMap(s -> s.getItemStacks().stream()).map(s -> s.m_41720_()).toList();
        assertEquals(Set.of(ItemRegistry.RUNE_WISDOM.get(), ItemRegistry.RUNE_NATURE.get(), ItemRegistry.RUNE_KNOWLEDGE.get()),
                inputs.stream().filter(i -> i instanceof RuneItem).collect(Collectors.toSet()));
        assertEquals(2, inputs.stream().filter(i -> i == ItemRegistry.TEAR_OF_SOURCE.get()).count());
        assertSame(ItemRegistry.ETHER_CORE.get(), inputs.get(0));
        List<RecipeLayout.Slot> outputs = layout.getSlots(RecipeIngredientRole.OUTPUT);
        assertEquals(1, outputs.size());
        assertSame(ItemRegistry.ANCHOR_OF_SOURCE.get(), outputs.get(0).getItemStacks().get(0).m_41720_());
    }
}
