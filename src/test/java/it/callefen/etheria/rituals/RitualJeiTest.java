/*
 * Tests the JEI integration in two ways. The first boots the game without a server, lets JEI's
 * loader register the plugin's categories and then its recipes, and checks there is one recipe per
 * distinct registered ritual and how the anchor ritual is laid out. The second starts a server,
 * edits the ritual config file, applies it with a command and confirms a freshly loaded plugin
 * shows the edited values; the file and the applied rituals are restored in finally so other tests
 * see the original config.
 */
package it.callefen.etheria.rituals;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.integration.jei.EtheriaJeiPlugin;
import it.callefen.etheria.integration.jei.RitualRecipe;
import it.callefen.etheria.integration.jei.RitualRecipeCategory;
import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.magic.rituals.RitualRegistry;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.registry.ItemRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.PluginLoader;
import mezz.jei.library.RecipeLayout;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.GameHost;

import org.junit.jupiter.api.Test;

/** JEI loads the plugin (categories, then recipes) and lays the ritual recipes out. */
class RitualJeiTest {
    @Test
    @SuppressWarnings("unchecked")
    void pluginRegistersTheRitualCategoryAndOneRecipePerRitual() {
        GameHost.boot(FMLEnvironment.dist);
        // Loading runs category registration before recipe registration, the order the recipe
        // lookups below rely on.
        PluginLoader jei = PluginLoader.load(new EtheriaJeiPlugin());

        List<IRecipeCategory<?>> categories = jei.getCategoryRegistration().getCategories();
        assertEquals(1, categories.size());
        assertSame(RitualRecipeCategory.TYPE, categories.get(0).getRecipeType());
        List<RitualRecipe> recipes = jei.getRecipeRegistration().getRecipes(RitualRecipeCategory.TYPE);
        // Set.copyOf drops duplicate rituals, so matching the recipe count to it means exactly one
        // recipe per distinct ritual.
        Set<RitualData> registered = Set.copyOf(RitualRegistry.getAllRituals().values());
        assertEquals(registered.size(), recipes.size());
        assertEquals(registered, recipes.stream().map(RitualRecipe::data).collect(Collectors.toSet()));
        // Aero lens and wind dust are each the output of two separate rituals, so they must show
        // up as two recipes each.
        assertEquals(2, recipes.stream().filter(r -> r.getOutput().m_41720_() == ItemRegistry.AERO_LENS.get()).count());
        assertEquals(2, recipes.stream().filter(r -> r.getOutput().m_41720_() == ItemRegistry.WIND_DUST.get()).count());

        RitualRecipe anchor = recipes.stream()
                .filter(r -> r.getOutput().m_41720_() == ItemRegistry.ANCHOR_OF_SOURCE.get()).findFirst().orElseThrow();
        // Lays out the anchor recipe through the plugin's only category, as JEI would draw it.
        RecipeLayout layout = PluginLoader.layout((IRecipeCategory<RitualRecipe>) categories.get(0), anchor);
        List<Item> inputs = layout.getSlots(RecipeIngredientRole.INPUT).stream()
                .flatMap(s -> s.getItemStacks().stream()).map(s -> s.m_41720_()).toList();
        // The altar asks for no rune, so none is shown.
        assertEquals(List.of(), inputs.stream().filter(i -> i instanceof RuneItem).toList());
        assertEquals(2, inputs.stream().filter(i -> i == ItemRegistry.TEAR_OF_SOURCE.get()).count());
        // The ether core is the first input slot, ahead of the other ingredients.
        assertSame(ItemRegistry.ETHER_CORE.get(), inputs.get(0));
        List<RecipeLayout.Slot> outputs = layout.getSlots(RecipeIngredientRole.OUTPUT);
        assertEquals(1, outputs.size());
        assertSame(ItemRegistry.ANCHOR_OF_SOURCE.get(), outputs.get(0).getItemStacks().get(0).m_41720_());
    }

    /** A ritual edited in ritual_config.json and applied is the one JEI shows, as the altar asks for it. */
    @Test
    void theAppliedConfigRitualIsShown() throws Exception {
        MinecraftServer server = GameHost.startServer(0L);
        // The command source has permission level 4, which the config apply command is run with.
        CommandSourceStack op = CommandSourceStack.forPlayer(GameHost.logIn(server, "Jei", 4), 4);
        Path file = FMLPaths.CONFIGDIR.get().resolve("etheria/ritual_config.json");
        // The untouched text is kept so finally can write it back exactly.
        String original = Files.readString(file);
        JsonObject json = JsonParser.parseString(original).getAsJsonObject();
        JsonObject star = json.getAsJsonObject("info").getAsJsonObject("etheria:frozen_star");
        // The main ingredient is stored in the config as a JSON string holding an item object, not
        // as a nested object.
        star.addProperty("mainIngredient", "{\"item\":\"minecraft:emerald\"}");
        star.addProperty("requiredEther", 90);
        try {
            Files.writeString(file, json.toString());
            // Writing the file alone changes nothing; the apply command loads it into the rituals
            // in use.
            server.m_129892_().performPrefixedCommand(op, "/etheria config etheria_rituals apply");
            // A fresh plugin load is needed so the recipes are built from the rituals as applied.
            RitualData shown = PluginLoader.load(new EtheriaJeiPlugin()).getRecipeRegistration().getRecipes(RitualRecipeCategory.TYPE).stream()
                    .map(RitualRecipe::data).filter(d -> d.getId().equals("etheria:frozen_star")).findFirst().orElseThrow();
            assertEquals(90, shown.getRequiredEther());
            // The main ingredient must now accept the item the edited JSON names.
            assertTrue(shown.getMainIngredient().test(new ItemStack(Items.f_42616_)));
        } finally {
            // Writing the original back and applying again puts the rituals in use back as they
            // were before the server stops.
            Files.writeString(file, original);
            server.m_129892_().performPrefixedCommand(op, "/etheria config etheria_rituals apply");
            server.stopServer();
        }
    }
}
