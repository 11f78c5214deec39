/*
 * Adds non-artifact loot in several passes, all keyed on the queried loot table id and all
 * appending to the same generatedLoot list. Items implementing ILootData roll their own
 * pattern-to-chance lists. Spell scroll items roll one scroll per spell whose element pattern,
 * with keyword epic, matches the id. Any epic chest then has a flat 10% chance of an elementary
 * scroll. Finally, chest ids without etheria in them get a global per-item roll, which is larger
 * when the id names a rich structure.
 */
package it.callefen.etheria.world.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.items.base.ILootData;
import it.callefen.etheria.magic.spells.SpellsRegistry;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.LootModifierRegistry;
import it.callefen.etheria.world.loot.data.LootData;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.PatternSyntaxException;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.NotNull;

public class ItemsLootModifier extends LootModifier {


    public static final Codec<ItemsLootModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, ItemsLootModifier::new));

    public ItemsLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    /**
     * Uses a fresh unseeded Random per call, and every roll tests nextFloat, in [0, 1), with <=
     * against the chance.
     */
    @Override
    @Nonnull
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                          LootContext context) {
        String lootId = context.getQueriedLootTableId().toString();
        Random random = new Random();

        for(RegistryObject<Item> item : ItemRegistry.ITEMS.getEntries()){

            // An item can be both ILootData and SpellScrollItem, because the two checks are
            // separate ifs and both may add stacks.
            if(item.get() instanceof ILootData data){

                if(data.getLootData() == null){
                    continue;
                }

                for(Map.Entry<String, List<Float>> lootData : data.getLootData().getLootCollection().entrySet()){

                    boolean matches;
                    // Valid keys must match the whole id. Keys that are not valid regex fall back
                    // to an exact id comparison.
                    try{
                        matches = lootId.matches(lootData.getKey());
                    } catch (PatternSyntaxException e) {
                        matches = lootId.equals(lootData.getKey());
                    }

                    if(matches){
                        // Every chance in the list is an independent roll, so duplicate chances
                        // under one key mean extra possible stacks.
                        for(Float chance : lootData.getValue()){
                            if(random.nextFloat() <= chance){
                                generatedLoot.add(new ItemStack(item.get()));
                            }
                        }
                    }
                }
            }

            if(item.get() instanceof SpellScrollItem){

                // The spell map is fetched once per scroll item, and each spell gets its own
                // pattern and its own roll.
                Map<String, SpellData> spells = SpellsRegistry.createSpellsList().getSpells().getSpells();
                spells.forEach((id, spell) -> {

                    // The spell's element is used as the folder. A spell therefore only drops from
                    // chest ids under its element's folder whose remaining path contains epic.
                    String pattern = LootData.createPattern(spell.getElement(), "epic");
                    boolean matches;

                    try{
                        matches = lootId.matches(pattern);
                    } catch (PatternSyntaxException e) {
                        matches = lootId.equals(pattern);
                    }

                    if(matches){
                        if(random.nextFloat() <= spell.getLootChance()){
                            ItemStack stack = new ItemStack(item.get());
                            CompoundTag nbt = stack.m_41784_();

                            // The CompoundTag returned by m_41784_ gets, via m_128359_, the spell
                            // id under spell_id and the element string derived from that id under
                            // etheria$element.
                            nbt.m_128359_("spell_id", spell.getId());
                            nbt.m_128359_("etheria$element", SpellsUtils.getSpellElement(spell.getId()));
                            generatedLoot.add(stack);
                        }
                    }
                });
            }
        }

        // An empty folder gives a pattern that matches any chest id containing epic after chests/,
        // for example mod_x:chests/vault/epic_room. It is a fixed valid regex, so no fallback is
        // needed here.
        if(lootId.matches(LootData.createPattern("", "epic"))){
            if(random.nextFloat() <= 0.10f){
                generatedLoot.add(ItemRegistry.ELEMENTARY_SCROLL.get().m_7968_());
            }
        }

        // Vanilla and other mods' chests get a small global chance for every loot item
        if(lootId.contains("chests/") && !lootId.contains("etheria")){

            // These are substring checks, so any id containing one of these words, in any
            // namespace, counts as rich.
            boolean isRichChest = lootId.contains("end_city") ||
                    lootId.contains("stronghold") ||
                    lootId.contains("bastion") ||
                    lootId.contains("temple") ||
                    lootId.contains("treasure") ||
                    lootId.contains("ancient_city");

            // Rich chests give each loot item a 5% roll; all other chests give 1%.
            float globalChance = isRichChest ? 0.05f : 0.010f;

            for(RegistryObject<Item> item : ItemRegistry.ITEMS.getEntries()){

                Item regItem = item.get();
                if(regItem instanceof ILootData dataProvider){

                    LootData data = dataProvider.getLootData();

                    // An item with a 0.0 chance anywhere in its lists is left out of this global
                    // roll. An item with null LootData is still rolled.
                    boolean hasZeroChance = false;
                    if(data != null){
                        for(List<Float> chances : data.getLootCollection().values()){
                            if(chances.contains(0.0f)){
                                hasZeroChance = true;
                                break;
                            }
                        }
                    }

                    if(hasZeroChance){
                        continue;
                    }

                    if(random.nextFloat() <= globalChance){
                        generatedLoot.add(new ItemStack(regItem));
                    }
                }

                if(regItem instanceof SpellScrollItem){
                    // A single gate roll at half the global chance (2.5% in rich chests, 0.5%
                    // otherwise) comes first. A scroll drops only if the gate, the per-spell
                    // element pattern match and the spell's loot chance roll all pass.
                    if(random.nextFloat() <= (globalChance * 0.5f)){
                        Map<String, SpellData> spells = SpellsRegistry.createSpellsList().getSpells().getSpells();

                        spells.forEach((id, spell) -> {
                            String pattern = LootData.createPattern(spell.getElement(), "epic");
                            boolean matches;

                            try{
                                matches = lootId.matches(pattern);
                            } catch (PatternSyntaxException e){
                                matches = lootId.equals(pattern);
                            }

                            if(matches && random.nextFloat() <= spell.getLootChance()){
                                ItemStack scroll = new ItemStack(item.get());
                                CompoundTag nbt = scroll.m_41784_();
                                nbt.m_128359_("spell_id", spell.getId());
                                nbt.m_128359_("etheria$element", SpellsUtils.getSpellElement(spell.getId()));

                                generatedLoot.add(scroll);
                            }
                        });
                    }
                }
            }
        }

        return generatedLoot;
    }

    /**
     * Returns the codec held by LootModifierRegistry.ITEMS.
     */
    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return LootModifierRegistry.ITEMS.get();
    }
}
