/*
 * Declares the mod's items as static RegistryObject fields, each backed by a supplier that builds
 * the item only when Forge runs item registration, not when this class loads. Three entries go
 * straight into the ITEMS deferred register, and the rest pass through
 * ItemModelGenerator.registerItem, which hands back the same kind of handle. Fields are grouped by
 * element or role and differ mainly in the constructor and arguments their supplier uses. ITEMS
 * must be attached to the mod event bus for any supplier to run, and a field's get() only succeeds
 * after registration has happened; before that the RegistryObject has no value and get() throws.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.artifacts.StatType;
import it.callefen.etheria.events.ItemModelGenerator;
import it.callefen.etheria.items.AeroItem;
import it.callefen.etheria.items.AmpouleOfSource;
import it.callefen.etheria.items.AnchorOfSource;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.items.CryoItem;
import it.callefen.etheria.items.ElementEmblem;
import it.callefen.etheria.items.ElementaryScrollItem;
import it.callefen.etheria.items.EnigmaAnchor;
import it.callefen.etheria.items.EnigmaItem;
import it.callefen.etheria.items.EnigmaLens;
import it.callefen.etheria.items.EssenceItem;
import it.callefen.etheria.items.EtherEntryItem;
import it.callefen.etheria.items.EtherItem;
import it.callefen.etheria.items.EtherMirrorItem;
import it.callefen.etheria.items.FireSeal;
import it.callefen.etheria.items.HydroItem;
import it.callefen.etheria.items.LoomItem;
import it.callefen.etheria.items.MagicStickItem;
import it.callefen.etheria.items.PyroItem;
import it.callefen.etheria.items.ResonatorOfSource;
import it.callefen.etheria.items.RuneItem;
import it.callefen.etheria.items.SealOfCreation;
import it.callefen.etheria.items.SealedRelicItem;
import it.callefen.etheria.items.SeersNoteItem;
import it.callefen.etheria.items.SolarLotus;
import it.callefen.etheria.items.SourceItem;
import it.callefen.etheria.items.SourceLens;
import it.callefen.etheria.items.SourceScroll;
import it.callefen.etheria.items.SpellScrollItem;
import it.callefen.etheria.items.TangledEcho;
import it.callefen.etheria.items.ThawingCrystal;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.weapon.ability.GaleDanceAbility;
import it.callefen.etheria.magic.weapon.base.AttributeEffectBuilder;
import it.callefen.etheria.magic.weapon.base.WeaponRarity;
import it.callefen.etheria.magic.weapon.base.WeaponType;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static fields. Loading the class runs every field initializer in source order, which
 * queues each supplier without creating any item yet.
 */
public class ItemRegistry {

    /**
     * Deferred register for the etheria namespace. It must stay above every field that calls
     * ITEMS.register: static initializers run top to bottom, so a field placed earlier would see
     * ITEMS as null and class loading would fail. Registering the same name twice through it is
     * rejected with an exception.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "etheria");

    // ═══ WEAPONS ═══
    public static final RegistryObject<Item> MAGIC_STICK = ITEMS.register("magic_stick",
            () -> new MagicStickItem(Element.ETHER));


    /**
     * CatalystItem takes its arguments by position: element, two floats, weapon type, rarity,
     * properties, then the builder. Of the five catalysts this one alone is ANCIENT, uses the
     * 7.2F/-2.1F float pair while the others start at 4.0F, and attaches an ability through
     * addAbility. mainStat gets a pair of numbers (3.2, 33.5), while attribute and attributeP each
     * get five values, the count every catalyst here uses.
     */
    public static final RegistryObject<Item> GALE_DANCE = ItemModelGenerator.registerItem("gale_dance",
            () -> new CatalystItem(
                    Element.AERO,
                    7.2F,
                    -2.1F,
                    WeaponType.CATALYST,
                    WeaponRarity.ANCIENT,
                    new Item.Properties().m_41487_(1),
                    AttributeEffectBuilder.create()
                            .mainStat(StatType.CRIT_CHANCE, 3.2, 33.5)
                            .attribute(StatType.AERO_DAMAGE, 10, 30, 50, 70, 90)
                            .attributeP(StatType.DAMAGE, 120, 150, 180, 210, 240)
                            .addAbility(new GaleDanceAbility())
            ));

    /**
     * Same builder shape as the ancient catalyst, but RARE and without an ability. The attributeP
     * values rise by 0.1 each, from 0.1 to .5, and the attribute values rise by 2.5 each, from 5
     * to 15.
     */
    public static final RegistryObject<Item> WHISPERING_CODEX = ItemModelGenerator.registerItem("whispering_codex",
            () -> new CatalystItem(
                    Element.AERO,
                    4.0F,
                    -1.6F,
                    WeaponType.CATALYST,
                    WeaponRarity.RARE,
                    new Item.Properties().m_41487_(1),
                    AttributeEffectBuilder.create()
                            .mainStat(StatType.ETHER_REGEN, 15, 65.5)
                            .attribute(StatType.MOVEMENT_SPEED, 5, 7.5, 10,  12.5, 15)
                            .attributeP(StatType.COOLDOWN, 0.1, 0.2, 0.3, 0.4, .5)
            ));

    /**
     * Only mainStat and one attribute call, with no attributeP entry. Its five CRIT_CHANCE values
     * step by 5, from 10 to 30.
     */
    public static final RegistryObject<Item> CRYSTAL_HYMN = ItemModelGenerator.registerItem("crystal_hymn",
            () -> new CatalystItem(
                    Element.CRYO,
                    4.0F,
                    -1.6F,
                    WeaponType.CATALYST,
                    WeaponRarity.RARE,
                    new Item.Properties().m_41487_(1),
                    AttributeEffectBuilder.create()
                            .mainStat(StatType.CRYO_DAMAGE, 10, 40)
                            .attribute(StatType.CRIT_CHANCE, 10, 15, 20,  25, 30)
            ));

    /**
     * Differs from the other rare catalysts in its second float, -2.6F rather than -1.6F. Its five
     * ELEMENTAL_AMPLIFICATION values step by 10, from 20 to 60.
     */
    public static final RegistryObject<Item> EMBER_GRIMOIRE = ItemModelGenerator.registerItem("ember_grimoire",
            () -> new CatalystItem(
                    Element.PYRO,
                    4.0F,
                    -2.6F,
                    WeaponType.CATALYST,
                    WeaponRarity.RARE,
                    new Item.Properties().m_41487_(1),
                    AttributeEffectBuilder.create()
                            .mainStat(StatType.PYRO_DAMAGE, 10, 40)
                            .attribute(StatType.ELEMENTAL_AMPLIFICATION, 20, 30, 40,  50, 60)
            ));

    /**
     * The MAX_HEALTH values are small, 0.5 to 2.5 in steps of 0.5, while the other catalysts'
     * attribute lists all start at 5 or more.
     */
    public static final RegistryObject<Item> TIDE_CALLER = ItemModelGenerator.registerItem("tide_caller",
            () -> new CatalystItem(
                    Element.HYDRO,
                    4.0F,
                    -1.6F,
                    WeaponType.CATALYST,
                    WeaponRarity.RARE,
                    new Item.Properties().m_41487_(1),
                    AttributeEffectBuilder.create()
                            .mainStat(StatType.HYDRO_DAMAGE, 10, 40)
                            .attribute(StatType.MAX_HEALTH, 0.5, 1, 1.5,  2, 2.5)
            ));

    // ═══ ELEMENTAL ═══
    public static final RegistryObject<Item> ELEMENTAL_EMBLEM = ITEMS.register("elemental_emblem",
            () -> new ElementEmblem(Element.NONE));

    /**
     * The base scroll is a plain Item with no custom class, registered under the bare name scroll.
     * The four element variants below all share ElementaryScrollItem and differ only in the
     * Element passed.
     */
    public static final RegistryObject<Item> ELEMENTARY_SCROLL     = ItemModelGenerator.registerItem("scroll",       () -> new Item(new Item.Properties().m_41487_(16).m_41497_(Rarity.COMMON)));
    public static final RegistryObject<Item> ELEMENTARY_SCROLL_CRYO = ItemModelGenerator.registerItem("scroll_cryo",  () -> new ElementaryScrollItem(Element.CRYO));
    public static final RegistryObject<Item> ELEMENTARY_SCROLL_PYRO = ItemModelGenerator.registerItem("scroll_pyro",  () -> new ElementaryScrollItem(Element.PYRO));
    public static final RegistryObject<Item> ELEMENTARY_SCROLL_AERO = ItemModelGenerator.registerItem("scroll_aero",  () -> new ElementaryScrollItem(Element.AERO));
    public static final RegistryObject<Item> ELEMENTARY_SCROLL_HYDRO = ItemModelGenerator.registerItem("scroll_hydro",() -> new ElementaryScrollItem(Element.HYDRO));

    /**
     * EnigmaItem takes properties, a float and two strings. EtherItem and SourceItem below take
     * the same shape, and across those entries the float ranges from 0.0f to 0.1f.
     */
    public static final RegistryObject<Item> ENIGMA_SHARD = ItemModelGenerator.registerItem("enigma_shard", () -> new EnigmaItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.EPIC), 0.02f, "items", "resource_items"));

    /**
     * A constructor reference needs a no-argument constructor. Because Item requires properties,
     * these classes must build their own Item.Properties internally, which is why none appear
     * here.
     */
    public static final RegistryObject<Item> ENIGMA_LENS       = ItemModelGenerator.registerItem("enigma_lens",       EnigmaLens::new);
    public static final RegistryObject<Item> ENIGMA_ANCHOR     = ItemModelGenerator.registerItem("enigma_anchor",     EnigmaAnchor::new);
    public static final RegistryObject<Item> ETHER_MIRROR      = ItemModelGenerator.registerItem("ether_mirror",      EtherMirrorItem::new);

    // ═══ ETHER ═══
    public static final RegistryObject<Item> ETHER_SHARD = ItemModelGenerator.registerItem("ether_shard", () ->  new EtherItem(
            new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON), 0.1f, "items", "ether"));

    /**
     * EtherEntryItem takes properties and an int. The three such entries use 200 here, 800 for the
     * ether orb and 1600 for the enigma orb, so each step is four times, then twice, the previous
     * value.
     */
    public static final RegistryObject<Item> ETHER_CRYSTAL = ItemModelGenerator.registerItem("ether_crystal", () -> new EtherEntryItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.COMMON), 200));

    public static final RegistryObject<Item> ETHER_INGOT = ItemModelGenerator.registerItem("ether_ingot", () -> new EtherItem(
            new Item.Properties().m_41487_(64).m_41497_(Rarity.COMMON), 0.05f, "items", "ether"));

    /**
     * Unlike the shard and ingot, the core and fragment move away from the items/ether string pair
     * and use RARE instead of COMMON.
     */
    public static final RegistryObject<Item> ETHER_CORE = ItemModelGenerator.registerItem("ether_core", () -> new EtherItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE), 0.04f, "ether_constructs", "ether_source"));

    public static final RegistryObject<Item> ETHER_FRAGMENT = ItemModelGenerator.registerItem("ether_fragment", () -> new EtherItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE), 0.06f, "basics", "ether_fragment"));

    /**
     * Built by constructor reference like the lens and anchor above, so this line fixes no
     * properties.
     */
    public static final RegistryObject<Item> SEERS_NOTE        = ItemModelGenerator.registerItem("seers_note",        SeersNoteItem::new);
    public static final RegistryObject<Item> SEAL_OF_CREATION  = ItemModelGenerator.registerItem("seal_of_creation",  SealOfCreation::new);

    // ═══ SOURCE ═══
    public static final RegistryObject<Item> TEAR_OF_SOURCE     = ItemModelGenerator.registerItem("tear_of_source",     () -> new SourceItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.EPIC), 0.02f, "basics",  "kor_lunar_tree"));
    /**
     * Tear and grain differ only in the float (0.02f against 0.03f) and in the last string; both
     * are EPIC.
     */
    public static final RegistryObject<Item> GRAIN_OF_SOURCE    = ItemModelGenerator.registerItem("grain_of_source",    () -> new SourceItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.EPIC), 0.03f, "basics",  "source_ore"));
    public static final RegistryObject<Item> TANGLED_ECHO       = ItemModelGenerator.registerItem("tangled_echo",       TangledEcho::new);
    public static final RegistryObject<Item> SCROLL_OF_SOURCE   = ItemModelGenerator.registerItem("scroll_of_source",   SourceScroll::new);
    public static final RegistryObject<Item> LENS_OF_SOURCE     = ItemModelGenerator.registerItem("lens_of_source",     SourceLens::new);
    public static final RegistryObject<Item> SOLAR_LOTUS        = ItemModelGenerator.registerItem("solar_lotus",        SolarLotus::new);
    /**
     * The only SourceItem here whose properties skip m_41497_. Its float, 0.0f, is the lowest
     * value this constructor shape receives.
     */
    public static final RegistryObject<Item> CONGEALED_SOURCE   = ItemModelGenerator.registerItem("congealed_source",   () -> new SourceItem(new Item.Properties().m_41487_(16), 0.0f, "items", "resource_items"));
    public static final RegistryObject<Item> AMPOULE_OF_SOURCE  = ItemModelGenerator.registerItem("ampoule_of_source",  AmpouleOfSource::new);
    public static final RegistryObject<Item> RESONATOR_OF_SOURCE= ItemModelGenerator.registerItem("resonator_of_source",ResonatorOfSource::new);
    public static final RegistryObject<Item> ANCHOR_OF_SOURCE   = ItemModelGenerator.registerItem("anchor_of_source",   AnchorOfSource::new);

    // ═══ ORBS ═══
    public static final RegistryObject<Item> ETHER_ORB = ItemModelGenerator.registerItem("ether_orb", () -> new EtherEntryItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 800));

    /**
     * Same RARE properties as the ether orb above; only the int differs, 1600 against 800.
     */
    public static final RegistryObject<Item> ENIGMA_ORB = ItemModelGenerator.registerItem("enigma_orb", () -> new EtherEntryItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE), 1600));

    // ═══ LOOMS ═══
    public static final RegistryObject<Item> FROSTBOUND_WISH  = ItemModelGenerator.registerItem("frostbound_wish",  () -> new LoomItem(Element.CRYO,  "cryo"));
    /**
     * Each LoomItem gets an Element and a string that matches that element constant written in
     * lower case. The four looms cover CRYO, PYRO, AERO and HYDRO.
     */
    public static final RegistryObject<Item> BLAZING_WISH     = ItemModelGenerator.registerItem("blazing_wish",     () -> new LoomItem(Element.PYRO,  "pyro"));
    public static final RegistryObject<Item> GALE_WISH        = ItemModelGenerator.registerItem("gale_wish",        () -> new LoomItem(Element.AERO,  "aero"));
    public static final RegistryObject<Item> SUNKEN_WISH      = ItemModelGenerator.registerItem("sunken_wish",      () -> new LoomItem(Element.HYDRO, "hydro"));
    public static final RegistryObject<Item> SEALED_RELIC     = ItemModelGenerator.registerItem("sealed_relic",     SealedRelicItem::new);

    // ═══ RUNES ═══
    public static final RegistryObject<RuneItem> RUNE_NATURE    = ItemModelGenerator.registerItem("rune_nature",    () -> new RuneItem(Element.ETHER));
    /**
     * These fields are typed RegistryObject<RuneItem>, so get() yields a RuneItem without a cast;
     * that only compiles because registerItem is generic in the item type. Three runes use ETHER,
     * and CRYO, PYRO and AERO have two each.
     */
    public static final RegistryObject<RuneItem> RUNE_KNOWLEDGE = ItemModelGenerator.registerItem("rune_knowledge", () -> new RuneItem(Element.ETHER));
    public static final RegistryObject<RuneItem> RUNE_WISDOM    = ItemModelGenerator.registerItem("rune_wisdom",    () -> new RuneItem(Element.ETHER));
    public static final RegistryObject<RuneItem> RUNE_FROSTBITE = ItemModelGenerator.registerItem("rune_frostbite", () -> new RuneItem(Element.CRYO));
    public static final RegistryObject<RuneItem> RUNE_SHIVER    = ItemModelGenerator.registerItem("rune_shiver",    () -> new RuneItem(Element.CRYO));
    public static final RegistryObject<RuneItem> RUNE_BLAZE     = ItemModelGenerator.registerItem("rune_blaze",     () -> new RuneItem(Element.PYRO));
    public static final RegistryObject<RuneItem> RUNE_EMBER     = ItemModelGenerator.registerItem("rune_ember",     () -> new RuneItem(Element.PYRO));
    public static final RegistryObject<RuneItem> RUNE_FLOW      = ItemModelGenerator.registerItem("rune_flow",      () -> new RuneItem(Element.AERO));
    public static final RegistryObject<RuneItem> RUNE_TEMPEST   = ItemModelGenerator.registerItem("rune_tempest",   () -> new RuneItem(Element.AERO));

    // ═══ ESSENCES ═══
    public static final RegistryObject<EssenceItem> ESSENCE_ETHER = ItemModelGenerator.registerItem("essence_ether", () -> new EssenceItem(Element.ETHER));

    // ═══ PYRO ═══
    public static final RegistryObject<Item> FLAME_FRAGMENT = ItemModelGenerator.registerItem("flame_fragment", () -> new PyroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_pyro_items"));
    /**
     * PyroItem takes properties and two strings but no float, a shape also used by AeroItem,
     * HydroItem and CryoItem. The flame fragment, charred crystal and emberite pass identical
     * arguments, so only the registry name tells them apart.
     */
    public static final RegistryObject<Item> CHARRED_CRYSTAL = ItemModelGenerator.registerItem("charred_crystal", () -> new PyroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_pyro_items"));
    public static final RegistryObject<Item> EMBERITE = ItemModelGenerator.registerItem("emberite", () -> new PyroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_pyro_items"));
    /**
     * Built by constructor reference, like the fire seal, so its properties are set inside its own
     * class.
     */
    public static final RegistryObject<Item> THAWING_CRYSTAL = ItemModelGenerator.registerItem("thawing_crystal", ThawingCrystal::new);
    public static final RegistryObject<Item> FIRE_SEAL = ItemModelGenerator.registerItem("fire_seal", FireSeal::new);

    // ═══ PYRO ARTIFACTS ═══
    public static final RegistryObject<ArtifactItem> BURNING_HEART    = ItemModelGenerator.registerItem("burning_heart",          () -> new ArtifactItem(Element.PYRO));
    /**
     * Artifacts differ only by registry name and the Element given to ArtifactItem. They are typed
     * as ArtifactItem so that get() keeps the subtype.
     */
    public static final RegistryObject<ArtifactItem> HELLFIRE_STAR    = ItemModelGenerator.registerItem("hellfire_star",          () -> new ArtifactItem(Element.PYRO));
    public static final RegistryObject<ArtifactItem> FLAME_WINGS      = ItemModelGenerator.registerItem("flame_wings",            () -> new ArtifactItem(Element.PYRO));
    public static final RegistryObject<ArtifactItem> FLAMING_ROSE     = ItemModelGenerator.registerItem("flaming_rose",           () -> new ArtifactItem(Element.PYRO));
    public static final RegistryObject<ArtifactItem> RADIANCE_FIRE    = ItemModelGenerator.registerItem("radiance_of_the_fire",   () -> new ArtifactItem(Element.PYRO));

    // ═══ AERO ═══
    public static final RegistryObject<Item> AERO_LENS = ItemModelGenerator.registerItem("aero_lens", () -> new AeroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_aero_items"));
    /**
     * The first five aero materials share identical AeroItem arguments; the storm heart below is
     * the exception.
     */
    public static final RegistryObject<Item> DRIFT_FEATHER = ItemModelGenerator.registerItem("drift_feather", () -> new AeroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_aero_items"));
    public static final RegistryObject<Item> GLIDE_CRYSTAL = ItemModelGenerator.registerItem("glide_crystal", () -> new AeroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_aero_items"));
    public static final RegistryObject<Item> WIND_DUST = ItemModelGenerator.registerItem("wind_dust", () -> new AeroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_aero_items"));
    public static final RegistryObject<Item> ZEPHYR_CORE = ItemModelGenerator.registerItem("zephyr_core", () -> new AeroItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_aero_items"));
    /**
     * Passes a fifth argument, 0.f, so it uses a different AeroItem constructor from the
     * four-argument entries above. It also takes EPIC rarity, the boss_items string, and
     * m_41487_(1) where the other aero materials use 16.
     */
    public static final RegistryObject<Item> STORM_HEART = ItemModelGenerator.registerItem("storm_heart", () -> new AeroItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC), "items", "boss_items", 0.f));

    // ═══ AERO ARTIFACTS ═══
    public static final RegistryObject<ArtifactItem> ZEPHYR_CLOAK   = ItemModelGenerator.registerItem("zephyr_cloak",     () -> new ArtifactItem(Element.AERO));
    public static final RegistryObject<ArtifactItem> EYE_OF_THE_STORM = ItemModelGenerator.registerItem("eye_of_the_storm", () -> new ArtifactItem(Element.AERO));
    public static final RegistryObject<ArtifactItem> FEATHERED_LOOP  = ItemModelGenerator.registerItem("feathered_loop",   () -> new ArtifactItem(Element.AERO));
    public static final RegistryObject<ArtifactItem> WHISPER_FANG    = ItemModelGenerator.registerItem("whisper_fang",      () -> new ArtifactItem(Element.AERO));
    public static final RegistryObject<ArtifactItem> BREEZE_SHELL    = ItemModelGenerator.registerItem("breeze_shell",      () -> new ArtifactItem(Element.AERO));

    // ═══ HYDRO ═══
    public static final RegistryObject<Item> MIRROR_TEAR  = ItemModelGenerator.registerItem("mirror_tear",  () -> new HydroItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_hydro_items"));
    /**
     * Same two-string shape as the other element materials, with resource_hydro_items as the
     * second string.
     */
    public static final RegistryObject<Item> TIDE_CRYSTAL = ItemModelGenerator.registerItem("tide_crystal", () -> new HydroItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_hydro_items"));

    // ═══ HYDRO ARTIFACTS ═══
    public static final RegistryObject<ArtifactItem> TRENCH_AMULET    = ItemModelGenerator.registerItem("trench_amulet",    () -> new ArtifactItem(Element.HYDRO));
    public static final RegistryObject<ArtifactItem> DROWNED_HOURGLASS = ItemModelGenerator.registerItem("drowned_hourglass", () -> new ArtifactItem(Element.HYDRO));

    // ═══ CRYO ═══
    public static final RegistryObject<Item> SNOW_STONE   = ItemModelGenerator.registerItem("snow_stone",   () -> new CryoItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_cryo_items"));
    /**
     * The only cryo material that passes 64 to m_41487_ instead of 16.
     */
    public static final RegistryObject<Item> ICE_SHARD    = ItemModelGenerator.registerItem("ice_shard",    () -> new CryoItem(new Item.Properties().m_41487_(64).m_41497_(Rarity.UNCOMMON), "items", "resource_cryo_items"));
    public static final RegistryObject<Item> ICE_CRYSTAL  = ItemModelGenerator.registerItem("ice_crystal",  () -> new CryoItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_cryo_items"));
    public static final RegistryObject<Item> FROZEN_STAR  = ItemModelGenerator.registerItem("frozen_star",  () -> new CryoItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON), "items", "resource_cryo_items"));
    /**
     * The only cryo material marked RARE rather than UNCOMMON.
     */
    public static final RegistryObject<Item> FROST_HEART  = ItemModelGenerator.registerItem("frost_heart",  () -> new CryoItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE),     "items", "resource_cryo_items"));

    // ═══ CRYO ARTIFACTS ═══
    public static final RegistryObject<ArtifactItem> FROSTWIND_MIRROR   = ItemModelGenerator.registerItem("frostwind_mirror",         () -> new ArtifactItem(Element.CRYO));
    public static final RegistryObject<ArtifactItem> ICE_MASK           = ItemModelGenerator.registerItem("ice_mask",                  () -> new ArtifactItem(Element.CRYO));
    public static final RegistryObject<ArtifactItem> WINGER_PENDANT      = ItemModelGenerator.registerItem("winter_pendant",            () -> new ArtifactItem(Element.CRYO));
    public static final RegistryObject<ArtifactItem> FROST_SCROLL       = ItemModelGenerator.registerItem("frost_scroll",              () -> new ArtifactItem(Element.CRYO));
    public static final RegistryObject<ArtifactItem> SNOW_ROSE          = ItemModelGenerator.registerItem("snow_rose_of_death",        () -> new ArtifactItem(Element.CRYO));

    // ═══ SPELL SCROLLS ═══
    public static final RegistryObject<Item> SPELL_SCROLL_EMPTY = ItemModelGenerator.registerItem("spell_scroll_empty", () -> new EtherItem(
            new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE), 0f));
    /**
     * Goes straight into ITEMS, as MAGIC_STICK and ELEMENTAL_EMBLEM do, not through
     * ItemModelGenerator.registerItem. The empty scroll above instead uses the two-argument
     * EtherItem form, with only properties and 0f.
     */
    public static final RegistryObject<Item> SPELL_SCROLL = ITEMS.register("spell_scroll", SpellScrollItem::new);
}
