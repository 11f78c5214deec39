/*
 * Generates item model files for the "etheria" namespace during data generation. Items and block
 * items go through registerItem and registerBlock, which record their ids in two static lists
 * while handing the supplier to a deferred register. registerModels later reads those lists, so
 * every registration must happen before this provider runs. Spell models come from a freshly built
 * spell list, and a "spell_scroll" model gets one override per spell, keyed on a numeric
 * predicate.
 */
package it.callefen.etheria.events;

import it.callefen.etheria.magic.spells.SpellsRegistry;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.model.generators.ItemModelBuilder;
import net.minecraftforge.client.model.generators.ItemModelProvider;
import net.minecraftforge.client.model.generators.ModelFile;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ItemModelGenerator extends ItemModelProvider {

    /**
     * Filled by registerItem. Each id becomes a flat generated model with the texture
     * etheria:item/<id>.
     */
    private static final List<String> itemIds = new ArrayList<>();
    /**
     * Filled by registerBlock, whichever register is passed. Each id gets a model whose parent is
     * etheria:block/<id> and no texture of its own.
     */
    private static final List<String> blockItemIds = new ArrayList<>();

    public ItemModelGenerator(DataGenerator generator, ExistingFileHelper existingFileHelper) {
        super(generator.getPackOutput(), "etheria", existingFileHelper);
    }

    public static <T extends Item> RegistryObject<T> registerItem(String itemId, Supplier<T> itemSupplier) {
        itemIds.add(itemId);
        return ItemRegistry.ITEMS.register(itemId, itemSupplier);
    }

    /**
     * Unlike registerItem, the caller chooses the deferred register, but the id is still recorded
     * for a block-parented model.
     */
    public static <T extends Item> RegistryObject<T> registerBlock(DeferredRegister<Item> items, String itemId, Supplier<T> itemSupplier) {
        blockItemIds.add(itemId);
        return items.register(itemId, itemSupplier);
    }

    public static DeferredRegister<Item> getItems() {
        return ItemRegistry.ITEMS;
    }

    @Override
    protected void registerModels() {
        for (String itemId : getItemIds()) {
            item(itemId);
        }

        for (String itemId : getBlockItemIds()) {
            block(itemId);
        }

        // createSpellsList builds the list anew here. Each spell id gets a model whose texture
        // lies under item/spells/ instead of item/.
        for (SpellData data : SpellsRegistry.createSpellsList().getSpells().getSpells().values()) {
            spell(data.getId());
        }

        generateSpellScrollModel();
    }

    private void item(String name) {
        withExistingParent(name, "item/generated").texture("layer0", new ResourceLocation("etheria", "item/" + name));
    }

    private void spell(String name) {
        withExistingParent(name, "item/generated").texture("layer0", new ResourceLocation("etheria", "item/spells/" + name));
    }

    private void block(String name) {
        withExistingParent(name, new ResourceLocation("etheria", "block/" + name));
    }

    /**
     * The base model shows the icy_spear texture. Each override swaps in the spell's own model
     * etheria:item/<id>, the one spell() writes, once the predicate etheria:spell_id reaches id *
     * 0.1; for example, int id 3 gives 0.3.
     */
    private void generateSpellScrollModel() {
        ItemModelBuilder baseModel = withExistingParent("spell_scroll", "item/generated")
                .texture("layer0", new ResourceLocation("etheria", "item/spells/icy_spear"));

        List<SpellData> sortedSpells = SpellsUtils.getSortedSpells();

        for (SpellData data : sortedSpells) {
            String spellId = data.getId();
            ModelFile modelFile = getExistingFile(new ResourceLocation("etheria", "item/" + spellId));

            int id = SpellsUtils.getIntIdSpell(spellId);

            baseModel.override()
                    .predicate(new ResourceLocation("etheria", "spell_id"), id * 0.1f)
                    .model(modelFile)
                    .end();
        }
    }

    public static List<String> getItemIds() {
        return itemIds;
    }

    public static List<String> getBlockItemIds() {
        return blockItemIds;
    }
}
