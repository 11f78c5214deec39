/*
 * Keeps the rituals the mod knows in two tables: builtin rituals built once when the class is
 * initialized, and rituals added at run time through registerRitual. A list of compiled Ritual
 * objects is made from both tables. Lookups by id (getRitual, getDataRitual) and the merged map
 * from getAllRituals read the two tables directly, checking the added table first. getRituals
 * serves the compiled list, which is rebuilt lazily: registerRitual only raises the needsRebuild
 * flag, and the next getRituals call recompiles every entry through RitualUtils.dataToRitual. All
 * state is static, so every caller shares the same tables and the same list instance.
 */
package it.callefen.etheria.magic.rituals;

import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.rituals.data.EtheriaRitualsData;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.magic.rituals.data.RitualDifficulty;
import it.callefen.etheria.magic.rituals.data.RitualsData;
import it.callefen.etheria.magic.rituals.results.CreateItemResult;
import it.callefen.etheria.magic.rituals.results.EmblemResult;
import it.callefen.etheria.magic.rituals.results.EnigmaResult;
import it.callefen.etheria.magic.rituals.utils.RitualUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * Has no instance state: every member is static. The static block below fills the builtin table
 * and compiles the list as soon as the class is first initialized. That means every ItemRegistry
 * and BlockRegistry get() call inside createRituals runs at that moment, before any method here
 * returns to a caller.
 */
public class RitualRegistry {
    /** Rituali “custom” o registrati dall’API pubblica */
    private static final Map<String, RitualData> customRituals = new HashMap<>();

    /** Rituali predefiniti di Etheria.
     * Per aggiungerne di propri usare la funzione registerRitual.*/
    private static final Map<String, RitualData> BUILTIN_RITUALS = new HashMap<>();

    /**
     * Compiled form of both tables, one Ritual per distinct getId() value. rebuildCache clears and
     * refills this one list object rather than replacing it, so the reference handed out by
     * getRituals stays the same across rebuilds. Its contents change under any caller that keeps
     * it. The element order follows the values of a HashMap, so this code does not define it.
     */
    private static final List<Ritual> COMPILED_RITUALS = new ArrayList<>();
    /**
     * Dirty flag for COMPILED_RITUALS. It starts true, and the rebuild run by the static block
     * sets it to false. Only registerRitual sets it back to true, and getRituals reads it to
     * decide whether to recompile. BUILTIN_RITUALS is filled only in initBuiltinRituals, so
     * nothing else here needs to raise the flag.
     */
    private static boolean needsRebuild = true;

    static {
        // Java runs static initializers in textual order, so this call comes after the four field
        // initializers above it. The maps and the list therefore already exist, and needsRebuild
        // is already true, so the false set by rebuildCache stays in place. With this block placed
        // above the fields, the methods it calls would find null maps, and the later initializers
        // would reset the flag to true.
        initBuiltinRituals();
    }

    /**
     * Fills the builtin table and compiles the cache right away, so the first getRituals call
     * finds needsRebuild false and returns without recompiling. Only the static block calls it, so
     * it runs once per class load. An exception thrown from createRituals or rebuildCache here
     * makes class initialization fail.
     */
    private static void initBuiltinRituals() {
        // BUILTIN_RITUALS is still empty, so after putAll it holds exactly the entries of the map
        // that getRitualList returns, under that map's keys. getRitual and getAllRituals use these
        // keys, while rebuildCache keys compiled entries by each RitualData's own getId().
        BUILTIN_RITUALS.putAll(createRituals().getRituals().getRitualList());
        // The list would also fill on the first getRituals without this call, since needsRebuild
        // starts true. Calling it here moves the cost of compiling every builtin into class
        // initialization and leaves the flag false from the start.
        rebuildCache();
    }

    /**
     * Recompiles every ritual from both tables, not only the ones added since the last call, so
     * its cost grows with the total count. It merges everything in a temporary map before touching
     * COMPILED_RITUALS. If getId or dataToRitual throws, the list keeps its old contents and
     * needsRebuild is left as it was, so the next getRituals tries the whole rebuild again.
     */
    private static void rebuildCache() {
        // Keys here are getId() values, not the keys of the two source maps. Example: a custom
        // ritual registered under "a" whose getId() returns "b" replaces the builtin with getId()
        // "b" in this list. getRitual("a") returns that custom ritual, while getRitual("b") still
        // returns the builtin stored under "b". The two views agree only when each registration id
        // equals the ritual's getId().
        Map<String, Ritual> rituals = new HashMap<>();

        // Prima i builtin, poi i custom: a parità di id vincono i custom
        for (var data : BUILTIN_RITUALS.values()) {
            // Each builtin is converted afresh on every rebuild, and nothing compiled earlier is
            // reused. If two builtins share one getId(), only the one the HashMap iteration
            // reaches last is kept, and that order is not defined.
            rituals.put(data.getId(), RitualUtils.dataToRitual(data));
        }

        // Only the stored RitualData values are read, so the key given to registerRitual plays no
        // part in compilation.
        for (var data : customRituals.values()) {
            // Each stored value must be non-null, because getId() is called on it here; a null
            // registered through registerRitual would throw at this point. Two custom entries
            // under different registration keys but with one getId() leave only one Ritual in the
            // list.
            rituals.put(data.getId(), RitualUtils.dataToRitual(data));
        }

        // The field is final, so the list is emptied in place rather than reassigned. A caller
        // holding the list from an earlier getRituals sees it emptied and then refilled by the
        // next line.
        COMPILED_RITUALS.clear();
        // Copies the merged values, one Ritual per distinct getId(). Example: 5 builtins with
        // distinct ids, plus 2 customs of which one reuses a builtin's id, give 6 entries, because
        // the reused id holds the custom ritual only.
        COMPILED_RITUALS.addAll(rituals.values());
        // Cleared only after the list is refilled, so an exception earlier in this method leaves
        // the flag as it was for the next call.
        needsRebuild = false;
    }

    /**
     * Returns the compiled rituals, rebuilding first only when registerRitual has run since the
     * last rebuild. The result is the internal list itself, not a copy. Adding to it or removing
     * from it changes what every later caller receives, until the next rebuild clears and refills
     * it.
     */
    public static List<Ritual> getRituals() {
        // Lazy check: several registerRitual calls in a row cost one rebuild, made here on the
        // next read, rather than one rebuild per registration.
        if (needsRebuild) {
            rebuildCache();
        }
        // With both tables empty this is an empty list; it is never null, since the field is final
        // and assigned at declaration.
        return COMPILED_RITUALS;
    }

    /**
     * Looks a ritual up by the key it was stored under: the registerRitual id for custom entries,
     * the getRitualList key for builtins. It reads the tables directly, so a ritual registered a
     * moment ago is visible here before any rebuild. Returns null when neither table has the key;
     * a null id finds something only if registerRitual was given a null id.
     */
    @Nullable
    public static RitualData getRitual(String id) {
        // Custom rituals are checked first, so here, as in getRituals, a custom ritual hides a
        // builtin stored under the same key.
        RitualData data = customRituals.get(id);
        // Returns the stored RitualData object itself, the same one rebuildCache compiles, not a
        // copy.
        if (data != null) return data;
        // Also reached when customRituals maps the id to a null value. In that case the builtin
        // under the same key is returned, or null if there is none.
        return BUILTIN_RITUALS.get(id);
    }

    /**
     * Adds a custom ritual, or replaces the one already under the same id, so only the later of
     * two calls with one id is compiled and looked up. The compiled list is not touched here; it
     * catches up on the next getRituals call.
     */
    public static void registerRitual(String id, RitualData ritual) {
        // Overriding a builtin keeps it in BUILTIN_RITUALS, merely hidden. No method in this class
        // removes a custom entry, so once hidden, a builtin stays hidden for as long as the class
        // is loaded.
        customRituals.put(id, ritual);
        // Marks the cache stale rather than rebuilding at once, so many registrations in a row
        // lead to a single compile on the next read.
        needsRebuild = true;
    }

    /**
     * Builds a new map on every call, so callers can change it without affecting the registry's
     * tables. The RitualData values are the same objects the tables hold, because the HashMap copy
     * constructor and putAll copy references only. Keys are the table keys, not getId() values, so
     * the key set can differ from the ids behind getRituals.
     */
    public static Map<String, RitualData> getAllRituals() {
        // Starting from a copy of the builtins gives every builtin key an entry, which the next
        // line may then replace.
        Map<String, RitualData> ritualMap = new HashMap<>(BUILTIN_RITUALS);
        // The custom rituals are copied after the builtins, so they overwrite them on equal keys,
        // as in getRitual and getRituals.
        ritualMap.putAll(customRituals);

        // Example: builtin keys {a, b} and custom keys {b, c} give three entries: a with its
        // builtin value, b with the custom value, and c.
        return ritualMap;
    }

    public static RitualData getDataRitual(String id) {
        return getRitual(id);
    }

    /**
     * Builds the builtin table with one RitualData.builder() chain per ritual. The four emblem
     * rituals pass an explicit id such as "cryo_emblem", and so do the second Aero Lens and Wind
     * Dust rituals, which would otherwise share the id of the other ritual with the same result.
     * The rest get the id RitualsData's builder derives from their result item. Values range from
     * requiredEther 15 to 1500 and requiredLevel 0 to 11, and crashChance runs from 0 to 70 where
     * it is set. The isEnigma rituals set only a mainIngredient, and two of them yield the same
     * block they take.
     */
    private static EtheriaRitualsData createRituals() {
        // The table comes from 41 .ritual(...) calls run top to bottom. Four chains set no
        // element: the "etheria:aero_lens_2" and "etheria:wind_dust_2" rituals, the Drift Feather
        // one and the Ether Fragment one. The four elementary scroll rituals build their
        // mainIngredient with Ingredient.m_43927_ from an ItemStack, while every other chain uses
        // Ingredient.m_43929_. Each (RuneItem) cast runs during class initialization, so a
        // registry entry of another type throws ClassCastException there and fails the whole
        // class. Every result stack is built with the one-argument ItemStack constructor.
        return EtheriaRitualsData.builder()
                .rituals(RitualsData.builder()
                        // LENTE DI AEROMANTE
                        .ritual(RitualData.builder("etheria:aero_lens_2")
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50058_))
                                .ingredient(Items.f_42692_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.AERO_LENS.get())))
                                .build())


                        // PIUMA DI DIRFT
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42402_))
                                .ingredient(ItemRegistry.GLIDE_CRYSTAL.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.DRIFT_FEATHER.get())))
                                .build())

                        // POLVERE DI VENTO
                        .ritual(RitualData.builder("etheria:wind_dust_2")
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42403_))
                                .ingredient(Items.f_42401_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.WIND_DUST.get())))
                                .build())

                        // CRISTALLO DI MAREA
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.HYDRO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_151049_))
                                .ingredient(Items.f_42534_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.TIDE_CRYSTAL.get())))
                                .build())

                        // LACRIMA DI SPECCHIO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(30)
                                .element(Element.HYDRO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42534_))
                                .ingredient(Items.f_42538_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.MIRROR_TEAR.get())))
                                .build())

                        // CRISTALLO PLANERE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.AERO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42692_))
                                .ingredient(Items.f_42401_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.GLIDE_CRYSTAL.get())))
                                .build())

                        // POLVERE DI VENTO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.AERO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_150995_))
                                .ingredient(Items.f_42403_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.WIND_DUST.get())))
                                .build())

                        // LENTI AEREE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.AERO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_151049_))
                                .ingredient(ItemRegistry.DRIFT_FEATHER.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.AERO_LENS.get())))
                                .build())

                        // CUORE DI ZEFIRO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(30)
                                .element(Element.AERO)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.AERO_LENS.get()))
                                .ingredient(ItemRegistry.DRIFT_FEATHER.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ZEPHYR_CORE.get())))
                                .build())

                        // EMBLEMA DEL GELO
                        .ritual(RitualData.builder("cryo_emblem")
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(50)
                                .element(Element.CRYO)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ELEMENTAL_EMBLEM.get()))
                                .ingredient(ItemRegistry.ICE_SHARD.get())
                                .ingredient(ItemRegistry.FROST_HEART.get())
                                .ingredient(Items.f_42064_)
                                .ingredient(Items.f_42494_)
                                .result(new EmblemResult(Element.CRYO))
                                .build())

                        // EMBLEMA DEL FUOCO
                        .ritual(RitualData.builder("pyro_emblem")
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(50)
                                .element(Element.PYRO)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ELEMENTAL_EMBLEM.get()))
                                .ingredient(ItemRegistry.FLAME_FRAGMENT.get())
                                .ingredient(ItemRegistry.THAWING_CRYSTAL.get())
                                .ingredient(Items.f_42403_)
                                .ingredient(Items.f_42593_)
                                .result(new EmblemResult(Element.PYRO))
                                .build())

                        // EMBLEMA DEL VENTO
                        .ritual(RitualData.builder("aero_emblem")
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(50)
                                .element(Element.AERO)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ELEMENTAL_EMBLEM.get()))
                                .ingredient(ItemRegistry.AERO_LENS.get())
                                .ingredient(ItemRegistry.GLIDE_CRYSTAL.get())
                                .ingredient(Items.f_42402_)
                                .ingredient(Items.f_42501_)
                                .result(new EmblemResult(Element.AERO))
                                .build())

                        // EMBLEMA DELL' ENIGMA
                        .ritual(RitualData.builder("enigma_emblem")
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(50)
                                .element(Element.ENIGMA)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ELEMENTAL_EMBLEM.get()))
                                .ingredient(ItemRegistry.GRAIN_OF_SOURCE.get())
                                .ingredient(Items.f_42417_)
                                .ingredient(Items.f_42417_)
                                .result(new EmblemResult(Element.ENIGMA))
                                .build())

                        // FRAMMENTO DI FIAMMA
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(15)
                                .element(Element.PYRO)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50353_))
                                .ingredient(Items.f_42593_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.FLAME_FRAGMENT.get())))
                                .build())

                        // CRISTALLO CARBONIZZATO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.PYRO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42692_))
                                .ingredient(Items.f_42613_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.CHARRED_CRYSTAL.get())))
                                .build())

                        // MAGMITE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.PYRO)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50137_))
                                .ingredient(Items.f_42542_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.EMBERITE.get())))
                                .build())

                        // CRISTALLO CHE SCIOGLIE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.PYRO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_151049_))
                                .ingredient(ItemRegistry.FLAME_FRAGMENT.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.THAWING_CRYSTAL.get())))
                                .build())

                        // SIGILL DEL FUOCO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(30)
                                .element(Element.PYRO)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50730_))
                                .ingredient(ItemRegistry.FLAME_FRAGMENT.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.FIRE_SEAL.get())))
                                .build())

                        // FRAMMENTO DI GHIACCIO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(15)
                                .element(Element.CRYO)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50126_))
                                .ingredient(Items.f_42452_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ICE_SHARD.get())))
                                .build())

                        // PIETRA DI NEVE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.CRYO)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50354_))
                                .ingredient(Blocks.f_50228_.m_5456_())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.SNOW_STONE.get())))
                                .build())

                        // CRISTALLO DI GHIACCIO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.CRYO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_151049_))
                                .ingredient(ItemRegistry.ICE_SHARD.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ICE_CRYSTAL.get())))
                                .build())

                        // CUORE DI GELO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(30)
                                .element(Element.CRYO)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50127_))
                                .ingredient(ItemRegistry.ICE_SHARD.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.FROST_HEART.get())))
                                .build())

                        // STELLA CONGELATA
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.EASY)
                                .requiredLevel(0)
                                .requiredEther(20)
                                .element(Element.CRYO)
                                .mainIngredient(Ingredient.m_43929_(Blocks.f_50354_))
                                .ingredient(Items.f_42415_)
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.FROZEN_STAR.get())))
                                .build())

                        // DANZA DE LE VENTO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ADVANCED)
                                .requiredLevel(0)
                                .requiredEther(270)
                                .element(Element.AERO)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.WHISPERING_CODEX.get()))
                                .ingredient(ItemRegistry.STORM_HEART.get())
                                .ingredient(ItemRegistry.ESSENCE_ETHER.get())
                                .ingredient(Items.f_42714_)
                                .ingredient(Items.f_42714_)
                                .rune((RuneItem) ItemRegistry.RUNE_FLOW.get())
                                .rune((RuneItem) ItemRegistry.RUNE_TEMPEST.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.GALE_DANCE.get())))
                                .build())

                        // CODICE DI SUSSURRI
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(120)
                                .element(Element.AERO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42614_))
                                .ingredient(ItemRegistry.DRIFT_FEATHER.get())
                                .ingredient(ItemRegistry.WIND_DUST.get())
                                .ingredient(ItemRegistry.AERO_LENS.get())
                                .ingredient(ItemRegistry.ESSENCE_ETHER.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .rune((RuneItem) ItemRegistry.RUNE_TEMPEST.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.WHISPERING_CODEX.get())))
                                .build())

                        // CANTO DI CRISTALLO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(120)
                                .element(Element.CRYO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42614_))
                                .ingredient(ItemRegistry.ICE_SHARD.get())
                                .ingredient(ItemRegistry.ICE_CRYSTAL.get())
                                .ingredient(ItemRegistry.FROZEN_STAR.get())
                                .ingredient(ItemRegistry.ESSENCE_ETHER.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .rune((RuneItem) ItemRegistry.RUNE_FROSTBITE.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.CRYSTAL_HYMN.get())))
                                .build())

                        // GRIMORIO DI BRACE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(120)
                                .element(Element.PYRO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42614_))
                                .ingredient(ItemRegistry.FLAME_FRAGMENT.get())
                                .ingredient(ItemRegistry.THAWING_CRYSTAL.get())
                                .ingredient(ItemRegistry.FIRE_SEAL.get())
                                .ingredient(ItemRegistry.ESSENCE_ETHER.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .rune((RuneItem) ItemRegistry.RUNE_EMBER.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.EMBER_GRIMOIRE.get())))
                                .build())

                        // RICHIAMATORE DI MAREE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(120)
                                .element(Element.HYDRO)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42614_))
                                .ingredient(ItemRegistry.TIDE_CRYSTAL.get())
                                .ingredient(ItemRegistry.TIDE_CRYSTAL.get())
                                .ingredient(ItemRegistry.MIRROR_TEAR.get())
                                .ingredient(ItemRegistry.MIRROR_TEAR.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .rune((RuneItem) ItemRegistry.RUNE_KNOWLEDGE.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.TIDE_CALLER.get())))
                                .build())

                        // LENTE DELL'ENIGMA
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(150)
                                .element(Element.ETHER)
                                .mainIngredient(Ingredient.m_43929_(Items.f_41904_))
                                .ingredient(ItemRegistry.GRAIN_OF_SOURCE.get())
                                .ingredient(Items.f_42417_)
                                .ingredient(Items.f_42417_)
                                .ingredient(Items.f_42417_)
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .rune((RuneItem) ItemRegistry.RUNE_NATURE.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.LENS_OF_SOURCE.get())))
                                .build())

                        // PERGAMENA DELL'ETERE
                        .ritual(RitualData.builder()
                                        .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                        .requiredLevel(0)
                                        .requiredEther(850)
                                        .element(Element.SOURCE)
                                        .crashChance(0)
                                        .mainIngredient(Ingredient.m_43929_(Items.f_42516_))
                                        .ingredient(ItemRegistry.TEAR_OF_SOURCE.get())
                                        .ingredient(ItemRegistry.GRAIN_OF_SOURCE.get())
                                        .ingredient(ItemRegistry.SOLAR_LOTUS.get())
                                        .ingredient(ItemRegistry.SOLAR_LOTUS.get())
                                        .ingredient(ItemRegistry.CONGEALED_SOURCE.get())
                                        .ingredient(ItemRegistry.CONGEALED_SOURCE.get())
                                        .rune((RuneItem) ItemRegistry.RUNE_NATURE.get())
                                        .result(new CreateItemResult(new ItemStack(ItemRegistry.SCROLL_OF_SOURCE.get())))
                                        .build())

                        // RISONATORE DELL'ETERE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(250)
                                .element(Element.SOURCE)
                                .crashChance(0)
                                .mainIngredient(Ingredient.m_43929_(Items.f_42417_))
                                .ingredient(ItemRegistry.TEAR_OF_SOURCE.get())
                                .ingredient(ItemRegistry.TEAR_OF_SOURCE.get())
                                .ingredient(ItemRegistry.GRAIN_OF_SOURCE.get())
                                .ingredient(ItemRegistry.GRAIN_OF_SOURCE.get())
                                .ingredient(ItemRegistry.ENIGMA_SHARD.get())
                                .ingredient(ItemRegistry.ENIGMA_SHARD.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.RESONATOR_OF_SOURCE.get())))
                                .build())

                        // ANCORA DELL'ETERE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(1500)
                                .element(Element.SOURCE)
                                .crashChance(0)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ETHER_CORE.get()))
                                .ingredient(ItemRegistry.TEAR_OF_SOURCE.get())
                                .ingredient(ItemRegistry.TEAR_OF_SOURCE.get())
                                .ingredient(ItemRegistry.SOLAR_LOTUS.get())
                                .ingredient(ItemRegistry.GRAIN_OF_SOURCE.get())
                                .ingredient(ItemRegistry.ENIGMA_SHARD.get())
                                .ingredient(ItemRegistry.ENIGMA_SHARD.get())
                                .ingredient(Items.f_41912_)
                                .ingredient(Items.f_41912_)
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .rune((RuneItem) ItemRegistry.RUNE_NATURE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_KNOWLEDGE.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ANCHOR_OF_SOURCE.get())))
                                .build())

                        // AMULETO DELL'ENIGMA
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .requiredLevel(0)
                                .requiredEther(650)
                                .element(Element.ENIGMA)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ETHER_CORE.get()))
                                .ingredient(ItemRegistry.ENIGMA_SHARD.get())
                                .ingredient(ItemRegistry.ENIGMA_SHARD.get())
                                .rune((RuneItem) ItemRegistry.RUNE_KNOWLEDGE.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ENIGMA_ANCHOR.get())))
                                .build())

                        // RAFFINATORE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ADVANCED)
                                .requiredLevel(11)
                                .requiredEther(1260)
                                .isEnigma(true)
                                .element(Element.ENIGMA)
                                .crashChance(70)
                                .mainIngredient(Ingredient.m_43929_(BlockRegistry.ETHER_COLLECTOR.get()))
                                .result(new EnigmaResult(new ItemStack(BlockRegistry.ETHER_COLLECTOR.get())))
                                .build())

                        // PRISMA RAFFINANTE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ADVANCED)
                                .requiredLevel(8)
                                .requiredEther(1260)
                                .isEnigma(true)
                                .element(Element.ENIGMA)
                                .crashChance(70)
                                .mainIngredient(Ingredient.m_43929_(BlockRegistry.ETHER_PRISM.get()))
                                .result(new EnigmaResult(new ItemStack(BlockRegistry.ETHER_PRISM.get())))
                                .build())

                        // DEPOSITO ENIGMATICO
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.ADVANCED)
                                .requiredLevel(6)
                                .requiredEther(800)
                                .isEnigma(true)
                                .element(Element.ENIGMA)
                                .crashChance(40)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ETHER_CRYSTAL.get()))
                                .result(new EnigmaResult(new ItemStack(ItemRegistry.ENIGMA_ORB.get())))
                                .build())

                        // CORE DELL'ETERE
                        .ritual(RitualData.builder()
                                .ritualDifficulty(RitualDifficulty.BASIC)
                                .requiredLevel(0)
                                .requiredEther(40)
                                .mainIngredient(Ingredient.m_43929_(ItemRegistry.ETHER_CORE.get()))
                                .ingredient(ItemRegistry.ETHER_SHARD.get())
                                .ingredient(BlockRegistry.ETHER_BLOCK.get().m_5456_())
                                .ingredient(ItemRegistry.ETHER_SHARD.get())
                                .ingredient(ItemRegistry.ETHER_SHARD.get())
                                .ingredient(BlockRegistry.ETHER_BLOCK.get().m_5456_())
                                .ingredient(ItemRegistry.ETHER_SHARD.get())
                                .ingredient(BlockRegistry.ETHER_BLOCK.get().m_5456_())
                                .ingredient(BlockRegistry.ETHER_BLOCK.get().m_5456_())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ETHER_FRAGMENT.get())))
                                .build())

                        // PERGAMENA DI GHIACCIO
                        .ritual(RitualData.builder()
                                .requiredLevel(1)
                                .requiredEther(45)
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .element(Element.CRYO)
                                .crashChance(10)
                                .mainIngredient(Ingredient.m_43927_(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL.get())))
                                .ingredient(ItemRegistry.ICE_SHARD.get())
                                .ingredient(ItemRegistry.ICE_SHARD.get())
                                .ingredient(ItemRegistry.FROST_HEART.get())
                                .ingredient(ItemRegistry.FROST_HEART.get())
                                .ingredient(ItemRegistry.SNOW_STONE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_KNOWLEDGE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL_CRYO.get())))
                                .build())

                        // PERGAMENA DI FUOCO
                        .ritual(RitualData.builder()
                                .requiredLevel(1)
                                .requiredEther(45)
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .element(Element.PYRO)
                                .crashChance(10)
                                .mainIngredient(Ingredient.m_43927_(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL.get())))
                                .ingredient(ItemRegistry.CHARRED_CRYSTAL.get())
                                .ingredient(ItemRegistry.CHARRED_CRYSTAL.get())
                                .ingredient(ItemRegistry.FLAME_FRAGMENT.get())
                                .ingredient(ItemRegistry.FLAME_FRAGMENT.get())
                                .ingredient(ItemRegistry.EMBERITE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_KNOWLEDGE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL_PYRO.get())))
                                .build())

                        // PERGAMENA DI VENTO
                        .ritual(RitualData.builder()
                                .requiredLevel(1)
                                .requiredEther(45)
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .element(Element.AERO)
                                .crashChance(10)
                                .mainIngredient(Ingredient.m_43927_(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL.get())))
                                .ingredient(ItemRegistry.GLIDE_CRYSTAL.get())
                                .ingredient(ItemRegistry.GLIDE_CRYSTAL.get())
                                .ingredient(ItemRegistry.WIND_DUST.get())
                                .ingredient(ItemRegistry.WIND_DUST.get())
                                .ingredient(ItemRegistry.ZEPHYR_CORE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_KNOWLEDGE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL_AERO.get())))
                                .build())

                        // PERGAMENA D' ACQUA
                        .ritual(RitualData.builder()
                                .requiredLevel(1)
                                .requiredEther(45)
                                .ritualDifficulty(RitualDifficulty.ELEMENTARY)
                                .element(Element.HYDRO)
                                .crashChance(10)
                                .mainIngredient(Ingredient.m_43927_(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL.get())))
                                .ingredient(ItemRegistry.TIDE_CRYSTAL.get())
                                .ingredient(ItemRegistry.TIDE_CRYSTAL.get())
                                .ingredient(ItemRegistry.MIRROR_TEAR.get())
                                .ingredient(ItemRegistry.MIRROR_TEAR.get())
                                .ingredient(ItemRegistry.ESSENCE_ETHER.get())
                                .rune((RuneItem) ItemRegistry.RUNE_KNOWLEDGE.get())
                                .rune((RuneItem) ItemRegistry.RUNE_WISDOM.get())
                                .result(new CreateItemResult(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL_HYDRO.get())))
                                .build())
                        .build())
                .build();
    }
}
