/*
 * Builds the in-game book's content in static fields and hands it out on demand. The content has
 * two views: a graph of stars grouped into constellations (DATA, indexed flat in STARS) and a set
 * of categories with their chapters (CATEGORIES and ALL_CHAPTERS, wrapped into BOOK_DATA). build()
 * fills both in one pass. It clears and refills the category maps, adds the standalone categories,
 * replaces DATA with the hard-coded constellations, wraps the categories into BOOK_DATA, attaches
 * chapters to stars whose id matches a chapter id, and finally rebuilds STARS. The synchronized
 * getters start that build lazily while BOOK_DATA is still null, and IS_BUILDING stops a nested
 * call on the same thread from starting a second build. Helpers turn spell and ritual maps into
 * star lists and pick a display value among several candidates through byTime, which off the
 * client always returns the first candidate.
 */
package it.callefen.etheria.magemicon;

import it.callefen.etheria.client.gui.widgets.StarType;
import it.callefen.etheria.client.utils.GuiUtils;
import it.callefen.etheria.leveling.data.ConditionType;
import it.callefen.etheria.leveling.data.ImageType;
import it.callefen.etheria.magemicon.data.ConstellationInfo;
import it.callefen.etheria.magemicon.data.MageMiconData;
import it.callefen.etheria.magemicon.data.StarInfo;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.magemicon.Page;
import it.callefen.etheria.magic.magemicon.data.CategoriesData;
import it.callefen.etheria.magic.magemicon.data.CategoryData;
import it.callefen.etheria.magic.magemicon.data.ChapterData;
import it.callefen.etheria.magic.magemicon.data.ItemsData;
import it.callefen.etheria.magic.magemicon.data.PageData;
import it.callefen.etheria.magic.magemicon.data.RecipeData;
import it.callefen.etheria.magic.rituals.data.RitualData;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Has only static members, and nothing in the class creates an instance, so all of its state is
 * shared by every caller. The getters and build() lock on the class, so a build running on one
 * thread makes getters on other threads wait until it ends.
 */
public class MageMiconStorage {

    /**
     * Starts as a builder result with no constellation added, and each build() replaces it rather
     * than changing it. Code that reads DATA before the first build sees that empty value. Code
     * that kept a reference from an earlier build keeps the old constellations, while the StarInfo
     * objects of the new DATA are the ones that get chapters attached.
     */
    public static MageMiconData DATA = MageMiconData.builder().build();
    /**
     * Flat map from key to StarInfo gathered from every constellation in DATA. refreshStars
     * assigns a new map here at the end of each successful build(), so it stays empty until a
     * build completes. It is never updated when DATA changes in any other way.
     */
    public static Map<String, StarInfo> STARS = new HashMap<>();

    /** Cache del book leggibile costruito da DATA */
    public static it.callefen.etheria.magic.magemicon.data.MageMiconData BOOK_DATA;

    /** Tutte le categorie (definite in build()) */
    public static final Map<String, CategoryData> CATEGORIES = new LinkedHashMap<>();

    /** Tutti i capitoli indicizzati per id */
    public static final Map<String, ChapterData> ALL_CHAPTERS = new LinkedHashMap<>();

    /**
     * Set only while build() runs. Other threads already wait on the class lock, so this flag
     * matters for calls made on the building thread itself, which holds that lock and would
     * otherwise re-enter build(). With the flag set, a getter reached during a build skips
     * building and returns the current BOOK_DATA, which is null during the very first build.
     */
    public static boolean IS_BUILDING = false;

    /** Ritorna il book data, costruendo se necessario */
    public static synchronized it.callefen.etheria.magic.magemicon.data.MageMiconData getBookData() {
        // Builds only when nothing has been built yet. Once BOOK_DATA is set, later calls return
        // it without rebuilding, so new content needs an explicit build(). If a build threw before
        // assigning BOOK_DATA, the field stays null and the next call tries the whole build again.
        if (BOOK_DATA == null && !IS_BUILDING)
            build();
        // Can still be null when reached from inside a running first build on the same thread,
        // because the guard above skips the nested build.
        return BOOK_DATA;
    }

    /** Cerca un capitolo per id */
    public static synchronized Chapter getChapter(String chapterId) {
        // Uses the same lazy-build rule as getBookData, so the lookup below sees the ALL_CHAPTERS
        // that build() fills. A call made during a build on the same thread sees the partly filled
        // map instead.
        if (BOOK_DATA == null && !IS_BUILDING)
            build();
        // Returns null for an unknown id, including a null id, because LinkedHashMap.get accepts
        // null and finds nothing under it unless a chapter was stored with a null id.
        ChapterData data = ALL_CHAPTERS.get(chapterId);
        // Converts the found ChapterData through MageMiconUtils.dataToChapter on every call. No
        // converted Chapter is kept here, so repeated lookups of the same id run the conversion
        // again.
        return data != null ? MageMiconUtils.dataToChapter(data) : null;
    }

    /** Cerca un capitolo per id e categoria */
    public static synchronized Chapter getChapter(String category, String chapterId) {
        // Uses the same lazy-build guard as the other getters, so the first lookup of any kind can
        // trigger the full build.
        if (BOOK_DATA == null && !IS_BUILDING)
            build();
        // Tries the named category first, and the category acts only as a preference. A category
        // that does not exist, or one without that chapter id, falls through to the global index.
        // For example, getChapter("lore", "anvil_weapon_upgrade") finds no such key in lore and
        // still returns the anvil chapter through ALL_CHAPTERS.
        CategoryData cat = CATEGORIES.get(category);
        // The two maps differ only when a chapter with the same id exists in more than one place.
        // In that case the category's own entry wins here, while the global index holds whichever
        // chapter was put last.
        if (cat != null && cat.getChapters().containsKey(chapterId))
            return MageMiconUtils.dataToChapter(cat.getChapters().get(chapterId));
        // The fallback re-enters the one-argument getChapter on the same thread. The class lock is
        // reentrant, and that method's build check passes without rebuilding unless BOOK_DATA is
        // still null.
        return getChapter(chapterId);
    }

    /** Registra un capitolo in una categoria */
    public static void registerChapterToCategory(String categoryId, ChapterData chapter) {
        // Not synchronized, and it does not trigger a build. build() clears both maps, so a
        // chapter registered before a build is wiped by it. For the chapter to appear inside a
        // category, that category must already be in CATEGORIES when this runs.
        CategoryData cat = CATEGORIES.get(categoryId);
        // An unknown categoryId is not an error: the chapter is then reachable only through
        // ALL_CHAPTERS and the one-argument getChapter. A chapter already in the category under
        // the same id is replaced.
        if (cat != null)
            cat.getChapters().put(chapter.getId(), chapter);
        // Always indexed globally, overwriting any earlier chapter with the same id from any
        // category. This index is what the two-argument getChapter falls back to and what build()
        // uses to attach chapters to stars by id.
        ALL_CHAPTERS.put(chapter.getId(), chapter);
    }

    /** Helper for icons */
    public static Object byTime(Object... objects) {
        // Returns one of several candidate values. On the client the choice is delegated to
        // GuiUtils.getObjectByTime with 40 and the candidates. On any other distribution, such as
        // a dedicated server, the first argument is returned. Calls made inside build() are
        // evaluated once, so the value stored in the book is whatever was chosen when the build
        // ran, not a value that keeps changing later.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            return GuiUtils.getObjectByTime(40, objects);
        } else {
            // Empty varargs make get(0) throw IndexOutOfBoundsException. A null first element is
            // returned as is, because Stream.toList keeps null elements.
            return Arrays.stream(objects).toList().get(0);
        }
    }

    /** Helper for icons */
    public static ItemLike byTime(ItemLike... objects) {
        // Java picks this overload when every argument is statically an ItemLike, so callers get
        // an ItemLike without casting. The cast here narrows the value returned by
        // GuiUtils.getObjectByTime, which this code also uses for arbitrary Object candidates in
        // the other overload.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            return (ItemLike) GuiUtils.getObjectByTime(40, objects);
        } else {
            // Same server-side rule as the Object overload: the first candidate is returned, and
            // an empty argument list throws IndexOutOfBoundsException.
            return Arrays.stream(objects).toList().get(0);
        }
    }

    /** Costruisce l'intero libro da DATA */
    public static synchronized void build() {
        // A nested call from the same thread during a build returns at once and leaves the outer
        // build to finish. A direct call from another thread waits on the class lock until the
        // running build ends and then runs a complete second build.
        if (IS_BUILDING)
            return;
        // Set before any map is touched, so getters reached from inside the builders below cannot
        // start a second build. The finally block clears the flag even when a builder throws.
        IS_BUILDING = true;
        try {
            // The maps are cleared in place rather than replaced, so references to these final
            // maps stay valid. Every category and chapter registered earlier, including through
            // registerChapterToCategory, is dropped here. If a later step throws, the maps stay
            // partly filled while BOOK_DATA keeps its previous value.
            CATEGORIES.clear();
            ALL_CHAPTERS.clear();

            // LinkedHashMap insertion order fixes the order in which categories reach BOOK_DATA:
            // basics, items, ether_constructs, rituals and lore, then anvil and kor_lunar from
            // registerStandaloneCategories. Each category's ItemStack is created here from the
            // registry entry at build time.
            CATEGORIES.put("basics", CategoryData.builder("basics")
                    .item(new ItemStack(ItemRegistry.ETHER_ORB.get()))
                    .build());
            CATEGORIES.put("items", CategoryData.builder("items")
                    .item(new ItemStack(ItemRegistry.ETHER_CORE.get()))
                    .build());
            CATEGORIES.put("ether_constructs", CategoryData.builder("ether_constructs")
                    .item(new ItemStack(BlockRegistry.ETHER_SOURCE.get()))
                    .build());
            // This is the only category in build() that sets a main page: a TITLE-type page keyed
            // "Rituals".
            CATEGORIES.put("rituals", CategoryData.builder("rituals")
                    .item(new ItemStack(BlockRegistry.ETHER_ALTAR.get()))
                    .mainPage(PageData.builder("Rituals")
                            .type(Page.Type.TITLE).build())
                    .build());
            // The lore category must be in place before registerStandaloneCategories runs, because
            // that method files the enigma_secret chapter under "lore". If the category were
            // absent, the chapter would land only in ALL_CHAPTERS.
            CATEGORIES.put("lore", CategoryData.builder("lore")
                    .item(new ItemStack(ItemRegistry.ELEMENTARY_SCROLL.get()))
                    .build());

            // Runs before DATA is rebuilt and before the star-to-chapter pass below, so the
            // standalone chapters are already in ALL_CHAPTERS when stars look them up by id.
            registerStandaloneCategories(); // Crea categorie manuali

            // Replaces DATA with four constellations: basics_path, rituals, dungeons and lore.
            // Each star names its parents by id, and a parent may be declared later in the same
            // constellation; enigma_ruins in rituals names source_ore, which comes further down.
            // The values passed to x and y may be negative, as for enigma_upgrade. Labels such as
            // ITEMS1, CRAFT1 and RITUAL1 restart at 1 within each star. The rituals and dungeons
            // constellations each open with a star that reuses an id declared earlier
            // (ritual_fundamentals, elemental_emblem) and carries only x, y, an image and a
            // STAR_UNLOCKED condition naming that same id.
            DATA = MageMiconData.builder()
                     .constellation(ConstellationInfo.builder()
                             .id("basics_path")
                             .image(ImageType.ITEM, "etheria:magemicon")
                             .star(StarInfo.builder()
                                     .id("welcome_to_etheria")
                                     .x(50).y(128).image(ImageType.ITEM, "etheria:magemicon")
                                     .hint(true)
                                     .condition(ConditionType.ITEM, "etheria:magemicon")
                                     .category("basics")
                                     .text("mage_micon.page.welcome")
                                     .build())
                             .star(StarInfo.builder()
                                     .id("ether")
                                     .x(100).y(128).parents("welcome_to_etheria").image(ImageType.ITEM, "etheria:ether_shard")
                                     .hint(true)
                                     .condition(ConditionType.ITEM, "etheria:ether_shard")
                                     .category("basics", "items")
                                     .bookIcon(((ItemLike) byTime(BlockRegistry.ETHER_ORE.get().m_5456_(),
                                             ItemRegistry.ETHER_SHARD.get(), ItemRegistry.ETHER_INGOT.get())))
                                     .text("mage_micon.page.ether")
                                     .item(ItemsData.builder(
                                             "ITEMS1",
                                             BlockRegistry.ETHER_ORE.get()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT1",
                                             ItemRegistry.ETHER_INGOT.get()).build())
                                     .build())
                             .star(StarInfo.builder()
                                     .id("ether_vessels")
                                     .x(150).y(128).parents("ether").image(ImageType.ITEM, "etheria:ether_orb")
                                     .hint(true)
                                     .condition(ConditionType.ITEM, "etheria:ether_ingot")
                                     .category("items")
                                     .bookIcon(((ItemLike) byTime(
                                             ItemRegistry.ETHER_CRYSTAL.get(),
                                             ItemRegistry.ETHER_ORB.get(),
                                             ItemRegistry.ENIGMA_ORB.get())))
                                     .text("mage_micon.page.ether_vessels")
                                     .item(ItemsData.builder(
                                             "ITEMS1",
                                             ItemRegistry.ETHER_CRYSTAL.get(),
                                             ItemRegistry.ETHER_ORB.get(),
                                             ItemRegistry.ENIGMA_ORB.get()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT1",
                                             ItemRegistry.ETHER_CRYSTAL.get()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT2",
                                             ItemRegistry.ETHER_ORB.get()).build())
                                     .ritual("RITUAL1", "etheria:enigma_orb")
                                     .build())
                             .star(StarInfo.builder()
                                     .id("ether_source")
                                     .x(200).y(128).parents("ether_vessels").image(ImageType.ITEM, "etheria:ether_source")
                                     .hint(true)
                                     .condition(ConditionType.ITEM, "etheria:ether_crystal")
                                     .category("ether_constructs")
                                     .bookIcon(BlockRegistry.ETHER_SOURCE.get())
                                     .text("mage_micon.page.ether_source")
                                     .recipe(RecipeData.builder(
                                             "CRAFT1",
                                             BlockRegistry.ETHER_DISTRIBUTOR.get().m_5456_()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT2",
                                             BlockRegistry.ETHER_PEDESTAL.get().m_5456_()).build())
                                     .item(ItemsData.builder(
                                             "ITEMS1", ItemRegistry.ETHER_CORE.get()).build())
                                     .build())
                             .star(StarInfo.builder()
                                     .id("ritual_fundamentals").x(250).y(128).parents("ether_source").image(ImageType.ITEM, "etheria:ether_altar")
                                     .hint(true)
                                     .condition(ConditionType.ITEM, "etheria:ether_pedestal")
                                     .category("basics", "ether_constructs")
                                     .bookIcon(BlockRegistry.ETHER_ALTAR.get())
                                     .text("mage_micon.page.rituals")
                                     .recipe(RecipeData.builder(
                                             "CRAFT1",
                                             BlockRegistry.ETHER_ALTAR.get().m_5456_()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT2",
                                             BlockRegistry.ETHER_PEDESTAL.get().m_5456_(),
                                             BlockRegistry.CRYO_PEDESTAL.get().m_5456_(),
                                             BlockRegistry.PYRO_PEDESTAL.get().m_5456_(),
                                             BlockRegistry.AERO_PEDESTAL.get().m_5456_(),
                                             BlockRegistry.HYDRO_PEDESTAL.get().m_5456_()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT3",
                                             BlockRegistry.ETHER_DISTRIBUTOR.get().m_5456_()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT4",
                                             BlockRegistry.ETHER_PRISM.get().m_5456_()).build()).build())
                             .star(StarInfo.builder()
                                     .id("elemental_compass")
                                     .x(150).y(168).parents("ether")
                                     .image(ImageType.ITEM, "etheria:elemental_emblem")
                                     .hint(true)
                                     .condition(ConditionType.ETHER_SETTING, "fire_rain")
                                     .category("basics", "items")
                                     .bookIcon(ItemRegistry.ELEMENTAL_EMBLEM.get())
                                     .text("mage_micon.page.elemental_compass")
                                     .recipe(RecipeData.builder(
                                             "CRAFT1",
                                             ItemRegistry.ELEMENTAL_EMBLEM.get()).build())
                                     .ritual("RITUAL1", "enigma_emblem")
                                     .ritual("RITUAL2", "aero_emblem")
                                     .ritual("RITUAL3", "pyro_emblem")
                                     .ritual("RITUAL4", "cryo_emblem")
                                     .ritual("RITUAL5", "ether_emblem")
                                     .build())
                             .star(StarInfo.builder()
                                     .id("kor_lunar_tree")
                                     .x(200).y(180).parents("elemental_compass").image(ImageType.ITEM, "etheria:kor_lunar_tree")
                                     .hint(true)
                                     .condition(ConditionType.ETHER_SETTING, "fire_rain")
                                     .category("basics", "items")
                                     .bookIcon(BlockRegistry.KOR_LUNAR_TREE.get())
                                     .text("mage_micon.page.kor_lunar_tree")
                                     .item(ItemsData.builder(
                                             "ITEMS1", ItemRegistry.TEAR_OF_SOURCE.get()).build())
                                     .item(ItemsData.builder(
                                             "ITEMS2", BlockRegistry.KOR_LUNAR_TREE.get()).build())
                                     .build())
                             .star(StarInfo.builder()
                                     .id("artifacts")
                                     .x(250).y(170).parents("kor_lunar_tree").image(ImageType.ITEM, "etheria:snow_rose_of_death")
                                     .hint(true)
                                     .condition(ConditionType.TRIGGER, "artifacts")
                                     .category("basics", "items")
                                     .bookIcon(ItemRegistry.SNOW_ROSE.get())
                                     .text("mage_micon.page.artifacts")
                                     .item(ItemsData.builder(
                                             Items.f_41905_, "ITEMS1", getAllArtifacts().toArray()).build())
                                     .item(ItemsData.builder(
                                             "ITEMS2", ItemRegistry.SEALED_RELIC.get()).build())
                                     .build())
                             .star(StarInfo.builder()
                                     .id("spells_fundamentals")
                                     .x(200).y(88).parents("ether_vessels")
                                     .image(ImageType.ITEM, "etheria:magic_stick")
                                     .hint(true)
                                     .condition(ConditionType.ETHER_SETTING, "test_1")
                                     .category("basics")
                                     .bookIcon(byTime(ItemRegistry.MAGIC_STICK.get(), ItemRegistry.SPELL_SCROLL.get()))
                                     .text("mage_micon.page.spells")
                                     .item(ItemsData.builder(
                                             "ITEMS1",
                                             ItemRegistry.MAGIC_STICK.get(),
                                             ItemRegistry.SPELL_SCROLL.get()).build())
                                     .recipe(RecipeData.builder(
                                             "CRAFT1",
                                             ItemRegistry.MAGIC_STICK.get()).build())
                                     .build())
                             .star(StarInfo.builder()
                                     .id("elements_fundamentals")
                                     .x(250).y(80).parents("spells_fundamentals")
                                     .image(ImageType.ITEM, "etheria:scroll")
                                     .condition(ConditionType.ITEM, "etheria:magic_stick")
                                     .category("basics")
                                     .item(ItemsData.builder("ITEMS1",
                                             ItemRegistry.ELEMENTARY_SCROLL.get(),
                                             ItemRegistry.ELEMENTARY_SCROLL_PYRO.get(),
                                             ItemRegistry.ELEMENTARY_SCROLL_CRYO.get(),
                                             ItemRegistry.ELEMENTARY_SCROLL_HYDRO.get()).build())
                                     .text("mage_micon.page.elements_fundamentals")
                                     .recipe(RecipeData.builder("CRAFT1",
                                             ItemRegistry.ELEMENTARY_SCROLL.get())
                                             .build())
                                     .build())
                             .star(StarInfo.builder()
                                     .id("element_reaction")
                                     .x(300).y(70).parents("elements_fundamentals")
                                     .image(ImageType.ITEM, "etheria:elemental_emblem")
                                     .condition(ConditionType.ITEM, "etheria:scroll")
                                     .category("basics")
                                     .bookIcon(ItemRegistry.MAGIC_STICK.get())
                                     .text("mage_micon.page.element_reaction")
                                     .build())
                             .star(StarInfo.builder()
                                     .id("catalyst")
                                     .x(350).y(82).image(ImageType.ITEM, "etheria:gale_dance")
                                     .parents("element_reaction")
                                     .condition(ConditionType.STAR_UNLOCKED, "element_reaction")
                                     .category("basics")
                                     .bookIcon(byTime(ItemRegistry.WHISPERING_CODEX.get(), ItemRegistry.CRYSTAL_HYMN.get(), ItemRegistry.EMBER_GRIMOIRE.get()))
                                     .text("mage_micon.page.catalyst")
                                     .item(ItemsData.builder(
                                             "ITEMS1", ItemRegistry.WHISPERING_CODEX.get(),
                                             ItemRegistry.CRYSTAL_HYMN.get(),
                                             ItemRegistry.EMBER_GRIMOIRE.get(),
                                             ItemRegistry.TIDE_CALLER.get()).build())
                                     .build())
                             .build())
                    .constellation(ConstellationInfo.builder()
                            .id("rituals")
                            .image(ImageType.ITEM, "etheria:ether_altar")
                            .star(StarInfo.builder()
                                    .id("ritual_fundamentals")
                                    .x(300).y(150)
                                    .image(ImageType.ITEM, "etheria:ether_altar")
                                    .condition(ConditionType.STAR_UNLOCKED, "ritual_fundamentals")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ether_collector")
                                    .x(330).y(125).parents("ritual_fundamentals").image(ImageType.ITEM, "etheria:ether_collector")
                                    .condition(ConditionType.ITEM, "etheria:ether_distributor")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.ETHER_COLLECTOR.get())
                                    .text("mage_micon.page.ether_collector")
                                    .recipe(RecipeData.builder(
                                            "CRAFT1", BlockRegistry.ETHER_COLLECTOR.get().m_5456_())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("essence")
                                    .x(275).y(175).parents("ritual_fundamentals").image(ImageType.ITEM, "etheria:essence_ether")
                                    .condition(ConditionType.STAR_UNLOCKED, "ritual_fundamentals")
                                    .category("items")
                                    .bookIcon(ItemRegistry.ESSENCE_ETHER.get())
                                    .text("mage_micon.page.essence")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.ESSENCE_ETHER.get())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ether_xp")
                                    .x(240).y(220).parents("essence")
                                    .condition(ConditionType.STAR_UNLOCKED, "essence")
                                    .category("items")
                                    .bookIcon(ItemRegistry.ETHER_SHARD.get(),
                                            ItemRegistry.ETHER_INGOT.get(),
                                            ItemRegistry.ESSENCE_ETHER.get(),
                                            ItemRegistry.ETHER_CORE.get())
                                    .text("mage_micon.page.ether_xp")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.ESSENCE_ETHER.get())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("elemental_emblem")
                                    .x(230).y(150).image(ImageType.ITEM, "etheria:elemental_emblem")
                                    .condition(ConditionType.STAR_UNLOCKED, "ritual_fundamentals")
                                    .parents("ritual_fundamentals",
                                            "essence",
                                            "ether_xp")
                                    .text("mage_micon.page.elemental_compass")
                                    .recipe(RecipeData.builder(
                                            "CRAFT1",
                                            ItemRegistry.ELEMENTAL_EMBLEM.get())
                                            .build())
                                    .ritual("RITUAL1", "enigma_emblem")
                                    .ritual("RITUAL2", "aero_emblem")
                                    .ritual("RITUAL3", "pyro_emblem")
                                    .ritual("RITUAL4", "cryo_emblem")
                                    .ritual("RITUAL5", "ether_emblem")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ether_fragment")
                                    .x(368).y(148).parents("ritual_fundamentals", "ether_collector").image(ImageType.ITEM, "etheria:ether_fragment")
                                    .condition(ConditionType.STAR_UNLOCKED, "ritual_fundamentals")
                                    .category("items")
                                    .bookIcon(ItemRegistry.ETHER_FRAGMENT.get())
                                    .text("mage_micon.page.ether_fragment")
                                    .ritual("RITUAL1", "etheria:ether_fragment")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("sender")
                                    .x(394).y(112).parents("ether_fragment").image(ImageType.ITEM, "etheria:ether_sender")
                                    .condition(ConditionType.ETHER_SETTING, "blazing_ring")
                                    .category("items")
                                    .icon(BlockRegistry.TRANSLATOR.get(), BlockRegistry.TRANSLATOR.get())
                                    .text("mage_micon.page.sender")
                                    .recipe(RecipeData.builder(
                                            "CRAFT1",
                                            BlockRegistry.TRANSLATOR.get().m_5456_())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("altar_of_management")
                                    .x(410).y(150).parents("ether_fragment").image(ImageType.ITEM, "etheria:control_altar")
                                    .category("ether_constructs")
                                    .text("mage_micon.page.altar_of_management")
                                    .recipe(RecipeData.builder(
                                            "CRAFT1",
                                            BlockRegistry.CONTROL_ALTAR.get().m_5456_())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ether_mirror")
                                    .x(395).y(185).parents("ether_fragment").image(ImageType.ITEM, "etheria:ether_mirror")
                                    .category("items")
                                    .bookIcon(ItemRegistry.ETHER_MIRROR.get())
                                    .text("mage_micon.page.ether_mirror")
                                    .recipe(RecipeData.builder(
                                            "CRAFT1",
                                            ItemRegistry.ETHER_MIRROR.get())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_ruins")
                                    .x(220).y(90).parents("elemental_emblem", "source_ore").image(ImageType.ITEM, "etheria:enigma_shard")
                                    .category("basics")
                                    .text("mage_micon.page.enigma_ruins")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.ENIGMA_SHARD.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2",
                                            BlockRegistry.ETHER_DISTRIBUTOR.get(),
                                            ItemRegistry.LENS_OF_SOURCE.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_rifts_use")
                                    .x(250).y(50).parents("enigma_ruins").image(ImageType.ITEM, "etheria:enigma_anchor")
                                    .category("basics")
                                    .text("mage_micon.page.enigma_rifts_use")
                                    .ritual("RITUAL1", "etheria:enigma_anchor")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_crystals")
                                    .x(185).y(39).parents("enigma_ruins").image(ImageType.TEXTURE, "etheria:textures/item/enigma_emblem.png")
                                    .category("basics")
                                    .text("mage_micon.page.enigma_crystals")
                                    .ritual("RITUAL1", "etheria:enigma_orb")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_sphere")
                                    .x(156).y(19).parents("enigma_crystals").image(ImageType.ITEM, "etheria:enigma_orb")
                                    .category("items")
                                    .text("mage_micon.page.enigma_sphere")
                                    .ritual("RITUAL1", "etheria:enigma_orb")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_upgrade")
                                    .x(142).y(-13).parents("enigma_sphere")
                                    .bookIcon(BlockRegistry.ETHER_COLLECTOR.get(), BlockRegistry.ETHER_PRISM.get())
                                    .category("basics")
                                    .text("mage_micon.page.enigma_upgrade")
                                    .ritual("RITUAL1", "etheria:ether_collector")
                                    .ritual("RITUAL2", "etheria:ether_prism")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ether_anvil")
                                    .x(260).y(250).parents("essence", "ether_xp").image(ImageType.ITEM, "etheria:ether_anvil")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.ETHER_ANVIL.get())
                                    .text("mage_micon.page.ether_anvil")
                                    .recipe(RecipeData.builder(
                                            "CRAFT1", BlockRegistry.ETHER_ANVIL.get().m_5456_())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("resource_elemental_items")
                                    .x(180).y(150).parents("elemental_emblem")
                                    .category("items")
                                    .bookIcon(ItemUtils.getResourceItems().toArray(new Item[0]))
                                    .text("mage_micon.page.resource_elemental_items")
                                    .item(ItemsData.builder(
                                            "ITEMS1",
                                            ItemRegistry.FROST_HEART.get(),
                                            ItemRegistry.ICE_CRYSTAL.get(),
                                            ItemRegistry.FLAME_FRAGMENT.get())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("resource_hydro_items")
                                    .x(165).y(205).parents("resource_elemental_items")
                                    .category("items")
                                    .bookIcon(ItemRegistry.MIRROR_TEAR.get(), ItemRegistry.TIDE_CRYSTAL.get())
                                    .text("mage_micon.page.resource_hydro_items")
                                    .ritual("RITUAL1", "etheria:mirror_tear")
                                    .ritual("RITUAL2", "etheria:tide_crystal")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("tide_caller")
                                    .x(181).y(248).parents("resource_hydro_items").image(ImageType.ITEM, "etheria:tide_caller")
                                    .category("items")
                                    .bookIcon(ItemRegistry.TIDE_CALLER.get())
                                    .text("mage_micon.page.tide_caller")
                                    .ritual("RITUAL1", "etheria:tide_caller")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("hydro_scroll")
                                    .x(149).y(248).parents("resource_hydro_items")
                                    .category("basics")
                                    .bookIcon(
                                            ItemRegistry.ELEMENTARY_SCROLL_HYDRO.get(),
                                            ItemRegistry.ELEMENTARY_SCROLL_HYDRO.get())
                                    .text("mage_micon.page.hydro_scroll")
                                    .ritual("RITUAL1", "etheria:scroll_hydro")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("resource_aero_items")
                                    .x(125).y(165).parents("resource_elemental_items")
                                    .category("items")
                                    .bookIcon(ItemRegistry.AERO_LENS.get(),
                                            ItemRegistry.DRIFT_FEATHER.get(),
                                            ItemRegistry.GLIDE_CRYSTAL.get(),
                                            ItemRegistry.WIND_DUST.get(),
                                            ItemRegistry.ZEPHYR_CORE.get())
                                    .text("mage_micon.page.resource_aero_items")
                                    .ritual("RITUAL1", "etheria:aero_lens")
                                    .ritual("RITUAL2", "etheria:drift_feather")
                                    .ritual("RITUAL3", "etheria:glide_crystal")
                                    .ritual("RITUAL4", "etheria:wind_dust")
                                    .ritual("RITUAL5", "etheria:zephyr_core")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("aero_scroll")
                                    .x(114).y(203).parents("resource_aero_items")
                                    .category("basics")
                                    .bookIcon(
                                            ItemRegistry.ELEMENTARY_SCROLL_AERO.get(),
                                            ItemRegistry.ELEMENTARY_SCROLL_AERO.get())
                                    .text("mage_micon.page.aero_scroll")
                                    .ritual("RITUAL1", "etheria:scroll_aero")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("whispering_codex")
                                    .x(92).y(160).parents("resource_aero_items").image(ImageType.ITEM, "etheria:whispering_codex")
                                    .category("basics")
                                    .text("mage_micon.page.whispering_codex")
                                    .ritual("RITUAL1", "etheria:whispering_codex")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("gale_dance")
                                    .x(59).y(165).parents("whispering_codex").image(ImageType.ITEM, "etheria:gale_dance")
                                    .category("basics")
                                    .text("mage_micon.page.gale_dance")
                                    .ritual("RITUAL1", "etheria:gale_dance")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("resource_pyro_items")
                                    .x(120).y(110).parents("resource_elemental_items")
                                    .category("items")
                                    .bookIcon(
                                            ItemRegistry.FLAME_FRAGMENT.get(),
                                            ItemRegistry.CHARRED_CRYSTAL.get(),
                                            ItemRegistry.EMBERITE.get(),
                                            ItemRegistry.THAWING_CRYSTAL.get(), ItemRegistry.FIRE_SEAL.get())
                                    .text("mage_micon.page.resource_pyro_items")
                                    .ritual("RITUAL1", "etheria:flame_fragment")
                                    .ritual("RITUAL2", "etheria:charred_crystal")
                                    .ritual("RITUAL3", "etheria:emberite")
                                    .ritual("RITUAL4", "etheria:thawing_crystal")
                                    .ritual("RITUAL5", "etheria:fire_seal")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("pyro_scroll")
                                    .x(115).y(70).parents("resource_pyro_items").image(ImageType.ITEM, "etheria:scroll_pyro")
                                    .category("basics")
                                    .text("mage_micon.page.pyro_scroll")
                                    .ritual("RITUAL1", "etheria:scroll_pyro")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ember_grimoire")
                                    .x(95).y(115).parents("resource_pyro_items").image(ImageType.ITEM, "etheria:ember_grimoire")
                                    .category("basics")
                                    .text("mage_micon.page.ember_grimoire")
                                    .ritual("RITUAL1", "etheria:ember_grimoire")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("resource_cryo_items")
                                    .x(160).y(115).parents("resource_elemental_items")
                                    .category("items")
                                    .bookIcon(
                                            ItemRegistry.SNOW_STONE.get(),
                                            ItemRegistry.ICE_SHARD.get(),
                                            ItemRegistry.ICE_CRYSTAL.get(),
                                            ItemRegistry.FROZEN_STAR.get(), ItemRegistry.FROST_HEART.get())
                                    .text("mage_micon.page.resource_cryo_items")
                                    .ritual("RITUAL1", "etheria:snow_stone")
                                    .ritual("RITUAL2", "etheria:ice_shard")
                                    .ritual("RITUAL3", "etheria:ice_crystal")
                                    .ritual("RITUAL4", "etheria:frozen_star")
                                    .ritual("RITUAL5", "etheria:frost_heart")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("cryo_scroll")
                                    .x(155).y(80).parents("resource_cryo_items").image(ImageType.ITEM, "etheria:scroll_cryo")
                                    .category("basics")
                                    .text("mage_micon.page.cryo_scroll")
                                    .ritual("RITUAL1", "etheria:scroll_cryo")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("crystal_hymn")
                                    .x(175).y(75).parents("resource_cryo_items").image(ImageType.ITEM, "etheria:crystal_hymn")
                                    .category("basics")
                                    .text("mage_micon.page.crystal_hymn")
                                    .ritual("RITUAL1", "etheria:crystal_hymn")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("fighting_infection")
                                    .x(250).y(120).parents("elemental_emblem").image(ImageType.ITEM, "etheria:ampoule_of_source")
                                    .category("basics")
                                    .text("mage_micon.page.fighting_infection")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.TEAR_OF_SOURCE.get())
                                            .build())
                                    .recipe(RecipeData.builder(
                                            "CRAFT1", ItemRegistry.AMPOULE_OF_SOURCE.get())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("source_ore")
                                    .x(275).y(90).parents("fighting_infection").image(ImageType.ITEM, "etheria:source_ore")
                                    .category("basics")
                                    .bookIcon(BlockRegistry.SOURCE_ORE.get())
                                    .text("mage_micon.page.source_ore")
                                    .item(ItemsData.builder(
                                            "ITEMS1",
                                            BlockRegistry.SOURCE_ORE.get(),
                                            ItemRegistry.GRAIN_OF_SOURCE.get())
                                            .build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("source_lens")
                                    .x(305).y(60).parents("source_ore").image(ImageType.ITEM, "etheria:lens_of_source")
                                    .category("ether_constructs")
                                    .text("mage_micon.page.source_lens")
                                    .ritual("RITUAL1", "etheria:lens_of_source")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("source_resonator")
                                    .x(335).y(65).parents("source_lens").image(ImageType.ITEM, "etheria:resonator_of_source")
                                    .category("ether_constructs")
                                    .text("mage_micon.page.source_resonator")
                                    .ritual("RITUAL1", "etheria:resonator_of_source")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("source_scroll")
                                    .x(330).y(35).parents("source_lens").image(ImageType.ITEM, "etheria:scroll_of_source")
                                    .category("basics")
                                    .text("mage_micon.page.source_scroll")
                                    .ritual("RITUAL1", "etheria:scroll_of_source")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("source_anchor")
                                    .x(305).y(30).parents("source_lens").image(ImageType.ITEM, "etheria:anchor_of_source")
                                    .category("ether_constructs")
                                    .text("mage_micon.page.source_anchor")
                                    .ritual("RITUAL1", "etheria:anchor_of_source")
                                    .build())
                            .build())
                    .constellation(ConstellationInfo.builder()
                            .id("dungeons")
                            .image(ImageType.ITEM, "etheria:elemental_emblem")
                            .star(StarInfo.builder()
                                    .id("elemental_emblem")
                                    .x(195).y(98).image(ImageType.ITEM, "etheria:elemental_emblem")
                                    .condition(ConditionType.STAR_UNLOCKED, "elemental_emblem")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("kor_lunar_tree")
                                    .x(237).y(62).parents("elemental_emblem").image(ImageType.ITEM, "etheria:kor_lunar_tree")
                                    .condition(ConditionType.ETHER_SETTING, "blazing_ring")
                                    .category("basics")
                                    .bookIcon(BlockRegistry.KOR_LUNAR_TREE.get())
                                    .text("mage_micon.page.kor_lunar_tree")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.TEAR_OF_SOURCE.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2", BlockRegistry.KOR_LUNAR_TREE.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_ruins")
                                    .x(168).y(56).parents("elemental_emblem").image(ImageType.ITEM, "etheria:enigma_shard")
                                    .category("basics")
                                    .text("mage_micon.page.enigma_ruins")
                                    .item(ItemsData.builder(
                                            "ITEMS1",
                                            ItemRegistry.ENIGMA_SHARD.get(),
                                            ItemRegistry.ENIGMA_LENS.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_rift")
                                    .x(158).y(25).parents("enigma_ruins").image(ImageType.ITEM, "etheria:enigma_anchor")
                                    .category("basics")
                                    .bookIcon(ItemRegistry.ENIGMA_LENS.get())
                                    .text("mage_micon.page.enigma_rifts_use")
                                    .ritual("RITUAL1", "etheria:enigma_anchor")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma_crystals")
                                    .x(125).y(44).parents("enigma_ruins").image(ImageType.TEXTURE, "etheria:textures/item/enigma_emblem.png")
                                    .category("basics")
                                    .text("mage_micon.page.enigma_crystals")
                                    .ritual("RITUAL1", "etheria:enigma_orb")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("bosses")
                                    .x(195).y(148).parents("elemental_emblem").image(ImageType.ITEM, "etheria:eye_of_the_storm")
                                    .category("basics")
                                    .bookIcon(ItemRegistry.ETHER_FRAGMENT.get())
                                    .text("mage_micon.page.bosses")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("mythic_runes")
                                    .x(198).y(198).parents("bosses")
                                    .category("basics")
                                    .bookIcon(
                                            ItemRegistry.RUNE_KNOWLEDGE.get(),
                                            ItemRegistry.RUNE_WISDOM.get())
                                    .text("mage_micon.page.mythic_runes")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("altar_of_wishes")
                                    .x(122).y(198).parents("mythic_runes").image(ImageType.ITEM, "etheria:ether_loom")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.ETHER_LOOM.get())
                                    .text("mage_micon.page.altar_of_wishes")
                                    .item(ItemsData.builder(
                                            "ITEMS1", BlockRegistry.ETHER_LOOM.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2",
                                            ItemRegistry.BLAZING_WISH.get(),
                                            ItemRegistry.FROSTBOUND_WISH.get(),
                                            ItemRegistry.GALE_WISH.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("frost_halls")
                                    .x(104).y(231).parents("altar_of_wishes").image(ImageType.ITEM, "etheria:ice_source")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.ICE_SOURCE.get())
                                    .text("mage_micon.page.frost_halls")
                                    .item(ItemsData.builder(
                                            "ITEMS1", BlockRegistry.ICE_SOURCE.get().m_5456_()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2", ItemRegistry.ETHER_CORE.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("cryo_beams")
                                    .x(80).y(259).parents("frost_halls").image(ImageType.ITEM, "etheria:trial")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.BEAM_EMITTER.get())
                                    .text("mage_micon.page.cryo_beams")
                                    .item(ItemsData.builder(
                                            "ITEMS1", BlockRegistry.TRIAL.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2", BlockRegistry.BEAM_REFRACTOR.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS3", BlockRegistry.BEAM_EMITTER.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS4", ItemRegistry.FROSTBOUND_WISH.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("sky_spire")
                                    .x(69).y(201).parents("altar_of_wishes").image(ImageType.ITEM, "etheria:aero_lens")
                                    .category("basics")
                                    .bookIcon(ItemRegistry.AERO_LENS.get())
                                    .text("mage_micon.page.sky_spire")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("aerolith")
                                    .x(30).y(217).parents("sky_spire").image(ImageType.ITEM, "etheria:storm_heart")
                                    .condition(ConditionType.ETHER_SETTING, "blazing_ring")
                                    .category("basics")
                                    .bookIcon(ItemRegistry.ETHER_FRAGMENT.get())
                                    .text("mage_micon.page.aerolith")
                                    .item(ItemsData.builder(
                                            "ITEMS1",
                                            ItemRegistry.STORM_HEART.get(),
                                            ItemRegistry.ZEPHYR_CLOAK.get(),
                                            ItemRegistry.EYE_OF_THE_STORM.get(),
                                            ItemRegistry.FEATHERED_LOOP.get(),
                                            ItemRegistry.BREEZE_SHELL.get(),
                                            ItemRegistry.WHISPER_FANG.get(),
                                            ItemRegistry.GALE_WISH.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("scorched_arena")
                                    .x(99).y(168).parents("altar_of_wishes").image(ImageType.ITEM, "etheria:flame_fragment")
                                    .category("basics")
                                    .bookIcon(ItemRegistry.FLAME_FRAGMENT.get())
                                    .recipe(RecipeData.builder(
                                            "CRAFT1", BlockRegistry.BRAZIER.get().m_5456_()).build())
                                    .text("mage_micon.page.scorched_arena")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("pyro_trial_altar")
                                    .x(80).y(136).parents("scorched_arena").image(ImageType.ITEM, "etheria:blazing_wish")
                                    .category("basics")
                                    .bookIcon(ItemRegistry.BLAZING_WISH.get())
                                    .text("mage_micon.page.pyro_trial_altar")
                                    .item(ItemsData.builder(
                                            "ITEMS1", BlockRegistry.TRIAL.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2", ItemRegistry.BLAZING_WISH.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("source_mechanics")
                                    .x(255).y(198).parents("mythic_runes")
                                    .condition(ConditionType.ETHER_SETTING, "source")
                                    .category("ether_constructs")
                                    .bookIcon(
                                            ItemRegistry.RESONATOR_OF_SOURCE.get(),
                                            ItemRegistry.SCROLL_OF_SOURCE.get())
                                    .text("mage_micon.page.source_mechanics")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("spatial_anchor")
                                    .x(305).y(193).parents("source_mechanics").image(ImageType.ITEM, "etheria:spatial_anchor")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.SPATIAL_ANCHOR.get())
                                    .recipe(RecipeData.builder(
                                            "CRAFT1", BlockRegistry.SPATIAL_ANCHOR.get().m_5456_()).build())
                                    .text("mage_micon.page.spatial_anchor")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ethera_lands")
                                    .x(362).y(195).parents("spatial_anchor").image(ImageType.ITEM, "etheria:tangled_echo")
                                    .category("ether_constructs")
                                    .bookIcon(ItemRegistry.TANGLED_ECHO.get())
                                    .text("mage_micon.page.ethera_lands")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("paradoxical_items")
                                    .x(360).y(162).parents("ethera_lands").image(ImageType.TEXTURE, "etheria:textures/gui/question.png")
                                    .category("ether_constructs")
                                    .text("mage_micon.page.paradoxical_items")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("hydro_paradoxes")
                                    .x(329).y(136).parents("paradoxical_items")
                                    .image(ImageType.ITEM, "etheria:seal_of_creation")
                                    .category("ether_constructs")
                                    .bookIcon(ItemRegistry.SEAL_OF_CREATION.get())
                                    .text("mage_micon.page.hydro_paradoxes")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.SEAL_OF_CREATION.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("breach_heart")
                                    .x(405).y(219).parents("ethera_lands").image(ImageType.ITEM, "etheria:enigma_anchor")
                                    .category("ether_constructs")
                                    .text("mage_micon.page.breach_heart")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("altar_of_adaptation")
                                    .x(456).y(196).parents("ethera_lands").image(ImageType.ITEM, "etheria:altar_of_adaptation")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.ALTAR_OF_ADAPTATION.get())
                                    .text("mage_micon.page.altar_of_adaptation")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.TANGLED_ECHO.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2", BlockRegistry.ALTAR_OF_ADAPTATION.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("hydro_island")
                                    .x(456).y(136).parents("altar_of_adaptation").image(ImageType.ITEM, "etheria:mirror_tear")
                                    .category("ether_constructs")
                                    .bookIcon(ItemRegistry.MIRROR_TEAR.get())
                                    .text("mage_micon.page.hydro_island")
                                    .item(ItemsData.builder(
                                            "ITEMS1", ItemRegistry.SOLAR_LOTUS.get()).build())
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ocean_hazards")
                                    .x(479).y(105).parents("hydro_island").image(ImageType.ITEM, "etheria:drowned_hourglass")
                                    .category("ether_constructs")
                                    .bookIcon(ItemRegistry.CONGEALED_SOURCE.get())
                                    .text("mage_micon.page.ocean_hazards")
                                    .build())
                            .star(StarInfo.builder()
                                    .id("elemental_obelisks")
                                    .x(434).y(105).parents("hydro_island").image(ImageType.ITEM, "etheria:elemental_obelisk")
                                    .category("ether_constructs")
                                    .bookIcon(BlockRegistry.ELEMENTAL_OBELISK.get())
                                    .text("mage_micon.page.elemental_obelisks")
                                    .item(ItemsData.builder(
                                            "ITEMS1", BlockRegistry.ELEMENTAL_OBELISK.get()).build())
                                    .item(ItemsData.builder(
                                            "ITEMS2", ItemRegistry.SUNKEN_WISH.get()).build())
                                    .build())
                            .build())
                    .constellation(ConstellationInfo.builder()
                            .id("lore")
                            .image(ImageType.ITEM, "etheria:scroll_of_source")
                            .star(StarInfo.builder()
                                    .id("seers")
                                    .x(40).y(130).image(ImageType.ITEM, "etheria:ether_fragment")
                                    .category("lore")
                                    .text("mage_micon.lore.seers")
                                    .condition(ConditionType.SEERS_NOTES, "seers", 3)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ether_lore").x(90).y(110).parents("seers").image(ImageType.ITEM, "etheria:magemicon")
                                    .category("lore")
                                    .text("mage_micon.lore.ether")
                                    .condition(ConditionType.SEERS_NOTES, "ether_lore", 4)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("nihilis").x(140).y(160).parents("ether_lore")
                                    .image(ImageType.TEXTURE, "etheria:textures/gui/blue_hole.png")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.nihilis")
                                    .condition(ConditionType.SEERS_NOTES, "nihilis", 4)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("distorted_nihilis").x(140).y(210).parents("nihilis")
                                    .image(ImageType.TEXTURE, "etheria:textures/gui/blue_hole2.png")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.distorted_nihilis")
                                    .condition(ConditionType.SEERS_NOTES, "distorted_nihilis", 5)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("enigma")
                                    .x(190).y(190).parents("distorted_nihilis").image(ImageType.ITEM, "etheria:enigma_anchor")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.enigma")
                                    .condition(ConditionType.SEERS_NOTES, "enigma", 6)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("source").x(240).y(140).parents("enigma").image(ImageType.ITEM, "etheria:resonator_of_source")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.source")
                                    .condition(ConditionType.SEERS_NOTES, "source", 6)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("cradle").x(300).y(140).parents("source").image(ImageType.ITEM, "etheria:anchor_of_source")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.cradle")
                                    .condition(ConditionType.SEERS_NOTES, "cradle", 5)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("ethera_lands_lore").x(360).y(140).parents("cradle").image(ImageType.ITEM, "etheria:seal_of_creation")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.ethera_lands")
                                    .condition(ConditionType.SEERS_NOTES, "ethera_lands", 4)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("paradox").x(420).y(140).parents("ethera_lands_lore").image(ImageType.ITEM, "etheria:tangled_echo")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.paradox")
                                    .condition(ConditionType.SEERS_NOTES, "paradox", 4)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("secret_tribes").x(480).y(200).parents("paradox").image(ImageType.ITEM, "etheria:enigma_shard")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.secret_tribes")
                                    .condition(ConditionType.SEERS_NOTES, "secret_tribes", 4)
                                    .build())
                            .star(StarInfo.builder()
                                    .id("glass_atoll").x(390).y(100).parents("ethera_lands_lore").image(ImageType.ITEM, "minecraft:glass")
                                    .hint(true)
                                    .category("lore")
                                    .text("mage_micon.lore.glass_atoll")
                                    .condition(ConditionType.SEERS_NOTES, "glass_atoll", 4)
                                    .build())
                            .build())
                    .build();

            // Wraps the categories in CATEGORIES iteration order, so BOOK_DATA receives them in
            // the insertion order set above. Only categories present at this point are included; a
            // category added later through other code reaches the book only after the next build.
            CategoriesData.CategoriesDataBuilder categoriesDataBuilder = CategoriesData.builder();
            for (CategoryData cat : CATEGORIES.values())
                categoriesDataBuilder.category(cat);
            // Two different MageMiconData types are involved. The imported one from magemicon.data
            // holds DATA's constellations, while this fully qualified one from
            // magic.magemicon.data holds the categories. BOOK_DATA is assigned before stars
            // receive chapters and before STARS is refreshed. A same-thread getter reached after
            // this point therefore gets a non-null book while STARS still holds the previous
            // build's content.
            BOOK_DATA = it.callefen.etheria.magic.magemicon.data.MageMiconData.builder()
                    .categories(categoriesDataBuilder.build())
                    .build();

            // Associa i Chapter agli Star per i chapters grafici
            for (ConstellationInfo constellation : DATA.getConstellations().values()) {
                // Walks every star of every constellation in the new DATA. A star id declared in
                // several constellations is visited once for each constellation that lists it, and
                // each of those entries is checked and linked on its own.
                for (StarInfo star : constellation.getStars().values()) {
                    // Skips stars that already carry a chapter, and stars whose id is the empty
                    // string. The id is read without a null check, so a star built without an id
                    // would make isEmpty throw NullPointerException here.
                    if (star.getChapter() == null && !star.getId().isEmpty()) {
                        // Links by exact id match only. A star gets a chapter when a chapter with
                        // the same id is in ALL_CHAPTERS, which here means one added earlier in
                        // this same build. Stars without a match are left unchanged.
                        ChapterData cd = ALL_CHAPTERS.get(star.getId());
                        // Each linked star receives its own result of
                        // MageMiconUtils.dataToChapter, made at build time. Later changes to the
                        // ChapterData are therefore not picked up through this link until the next
                        // build.
                        if (cd != null)
                            star.setChapter(MageMiconUtils.dataToChapter(cd));
                    }
                }
            }

            // Runs last, so STARS reflects the DATA just built, including the chapters attached
            // above. If any earlier step threw, STARS keeps the previous build's map.
            refreshStars();

        } finally {
            // Cleared in every outcome, so a failed build does not block later ones. The exception
            // itself still reaches the caller of build() or of the getter that triggered it.
            IS_BUILDING = false;
        }
    }

    /** Registra le categorie standalone e i loro capitoli */
    private static void registerStandaloneCategories() {
        // Enigma secret lore chapter
        registerChapterToCategory("lore", ChapterData.builder("enigma_secret", 5)
                .text("mage_micon.lore.enigma_secret")
                .build());

        // Categoria Anvil
        CategoryData anvil = CategoryData.builder("anvil")
                .item(new ItemStack(BlockRegistry.ETHER_ANVIL.get()))
                .chapter(ChapterData.builder("anvil_artifacts",
                        (ItemLike) byTime(ItemUtils.getAllArtifacts().toArray()), 0)
                        .page(PageData.builder("mage_micon.category.anvil", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.ether_anvil2").build())
                        .page(PageData.builder("mage_micon.chapter.anvil_artifacts")
                                .type(Page.Type.ANVIL)
                                .text("mage_micon.page.anvil_artifacts").build())
                        .build())
                .chapter(ChapterData.builder("anvil_artifacts_ascension",
                        ItemRegistry.TEAR_OF_SOURCE.get(), 2)
                        .page(PageData.builder("mage_micon.category.anvil", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.ether_anvil2").build())
                        .page(PageData.builder("mage_micon.chapter.anvil_artifacts_ascension", 1)
                                .type(Page.Type.ANVIL)
                                .text("mage_micon.page.anvil_artifacts_ascension").build())
                        .build())
                .chapter(ChapterData.builder("anvil_artifacts_transmutation",
                        ItemRegistry.STORM_HEART.get(), 4)
                        .page(PageData.builder("mage_micon.category.anvil", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.ether_anvil2").build())
                        .page(PageData.builder("mage_micon.chapter.anvil_artifacts_transmutation", 1)
                                .type(Page.Type.ANVIL)
                                .text("mage_micon.page.anvil_artifacts_transmutation").build())
                        .build())
                .chapter(ChapterData.builder("anvil_salvage_essence",
                        ItemRegistry.ESSENCE_ETHER.get(), 5)
                        .page(PageData.builder("mage_micon.category.anvil", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.ether_anvil2").build())
                        .page(PageData.builder("mage_micon.chapter.anvil_salvage_essence", 1)
                                .type(Page.Type.ANVIL)
                                .text("mage_micon.page.anvil_salvage_essence").build())
                        .build())
                .chapter(ChapterData.builder("anvil_weapon_upgrade",
                        ItemRegistry.WHISPERING_CODEX.get(), 6)
                        .page(PageData.builder("mage_micon.category.anvil", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.ether_anvil3").build())
                        .page(PageData.builder("mage_micon.chapter.anvil_weapon_upgrade", 1)
                                .type(Page.Type.ANVIL)
                                .text("mage_micon.page.anvil_weapon_upgrade").build())
                        .build())
                .chapter(ChapterData.builder("anvil_weapon_ascension",
                        ItemRegistry.GALE_DANCE.get(), 7)
                        .page(PageData.builder("mage_micon.category.anvil", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.ether_anvil3").build())
                        .page(PageData.builder("mage_micon.chapter.anvil_weapon_ascension", 1)
                                .type(Page.Type.ANVIL)
                                .text("mage_micon.page.anvil_weapon_ascension").build())
                        .build())
                .build();
        // Put after lore and after the enigma_secret registration, so anvil follows lore in
        // CATEGORIES. Each anvil chapter pairs a TEXT page (ether_anvil2 or ether_anvil3 text)
        // with an ANVIL page. The first chapter's icon comes from byTime over
        // ItemUtils.getAllArtifacts(): the array goes to the Object overload and is cast to
        // ItemLike, so it is chosen once when this runs.
        CATEGORIES.put("anvil", anvil);
        // Copies the chapter entries the built category exposes at this moment into the global
        // index. The effect matches registerChapterToCategory, and a duplicate id overwrites the
        // earlier chapter. Chapters added to the category afterwards are not copied by this line.
        ALL_CHAPTERS.putAll(anvil.getChapters());

        // Categoria Kor Lunar
        CategoryData korLunar = CategoryData.builder("kor_lunar")
                .item(new ItemStack(ItemRegistry.ETHER_SHARD.get()))
                .chapter(ChapterData.builder("reroll_artifacts",
                        ItemRegistry.ESSENCE_ETHER.get())
                        .page(PageData.builder("mage_micon.chapter.reroll_artifacts", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.reroll_artifacts").build())
                        .page(PageData.builder("mage_micon.chapter.kor_lunar", 1)
                                .type(Page.Type.KORLUNAR).build())
                        .build())
                .chapter(ChapterData.builder("spell_upgrade",
                        ItemRegistry.SPELL_SCROLL.get())
                        .page(PageData.builder("mage_micon.chapter.spell_upgrade", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.spell_upgrade").build())
                        .page(PageData.builder("mage_micon.chapter.kor_lunar", 1)
                                .type(Page.Type.KORLUNAR).build())
                        .build())
                .chapter(ChapterData.builder("kor_lunar_artifacts",
                        (ItemLike) byTime(
                                ItemRegistry.SNOW_ROSE.get(),
                                ItemRegistry.FLAMING_ROSE.get()))
                        .page(PageData.builder("mage_micon.chapter.kor_lunar_artifacts", 0)
                                .type(Page.Type.TEXT)
                                .text("mage_micon.page.kor_lunar_artifacts").build())
                        .page(PageData.builder("mage_micon.chapter.kor_lunar", 1)
                                .type(Page.Type.KORLUNAR).build())
                        .build())
                .build();
        // kor_lunar is the last category inserted, so it comes last in BOOK_DATA. Each of its
        // three chapters is a TEXT page followed by a KORLUNAR page, and kor_lunar_artifacts takes
        // its icon from byTime over two roses, chosen when this runs.
        CATEGORIES.put("kor_lunar", korLunar);
        // Indexed the same way as anvil. These ids (reroll_artifacts, spell_upgrade,
        // kor_lunar_artifacts) join enigma_secret and the anvil ids as the only chapters the
        // star-to-chapter pass in build() can match.
        ALL_CHAPTERS.putAll(korLunar.getChapters());
    }

    /**
     * Turns a map of spells into SPELL stars, grouping them first by element and then by
     * lowercased rarity. The stars are only returned; nothing here adds them to DATA or STARS.
     * Only the rarities common, epic and legendary produce stars, so a spell with any other rarity
     * is left out. Every star passes 0 to both x and y and uses the spell_scroll item image.
     */
    public static List<StarInfo> createSpellStarInfos(Map<String, SpellData> allSpellData) {
        // Element groups follow HashMap iteration, whose order is unspecified. Within an element,
        // all commons come first, then epics, then legendaries, each in the order of
        // allSpellData.values().
        List<StarInfo> resultList = new ArrayList<>();

        // Raggruppa incantesimi per elemento
        Map<String, Map<String, List<SpellData>>> spellsByElement = new HashMap<>();
        // An empty map yields an empty list. getRare() is lowercased with no null check, so a
        // spell without a rarity makes this loop throw NullPointerException. A null element is
        // accepted as a HashMap key and forms its own group.
        for (SpellData spell : allSpellData.values()) {
            // Example: fire_a (element FIRE, rarity Common), fire_b (FIRE, common) and fire_c
            // (FIRE, Epic) give {FIRE -> {common -> [fire_a, fire_b], epic -> [fire_c]}}. Rarities
            // that differ only in case merge because the key is lowercased, while element strings
            // are compared exactly as given.
            spellsByElement.computeIfAbsent(spell.getElement(), k -> new HashMap<>())
                    .computeIfAbsent(spell.getRare().toLowerCase(), k -> new ArrayList<>())
                    .add(spell);
        }

        // Crea le StarInfo per ogni elemento
        for (Map.Entry<String, Map<String, List<SpellData>>> entry : spellsByElement.entrySet()) {
            // The element key itself is not used further. Only this element's rarity buckets
            // decide parents, which keeps the parent links inside one element.
            Map<String, List<SpellData>> spellsInElement = entry.getValue();

            // Recupera incantesimi comuni, epici e leggendari
            List<SpellData> commonSpells = spellsInElement.getOrDefault("common", Collections.emptyList());
            List<SpellData> epicSpells = spellsInElement.getOrDefault("epic", Collections.emptyList());
            List<SpellData> legendarySpells = spellsInElement.getOrDefault("legendary", Collections.emptyList());

            // Array di ID degli incantesimi comuni dell'elemento (per i "parents")
            String[] commonIdsInElement = commonSpells.stream()
                    .map(SpellData::getId)
                    .toArray(String[]::new);

            // 1. Incantesimi comuni: indipendenti (nessun parent)
            for (SpellData spell : commonSpells) {
                // Common stars call parents() with no arguments, which passes an empty varargs
                // array, and they set no condition. In the example, fire_a and fire_b each yield
                // one such star.
                resultList.add(StarInfo.builder()
                        .id(spell.getId())
                        .type(StarType.SPELL)
                        .image(ImageType.ITEM, "etheria:spell_scroll")
                        .x(0)
                        .y(0)
                        .parents()
                        .build());
            }

            // 2. Incantesimi epici: parenti sono tutti gli incantesimi comuni nello stesso
            // elemento
            for (SpellData spell : epicSpells) {
                // Each epic lists every common spell id of its own element as a parent, computed
                // once per element above. Continuing the example, fire_c gets parents [fire_a,
                // fire_b] and an ETHER_SETTING condition keyed by its own id, fire_c. An element
                // without commons gives its epics an empty parents array, and commons of other
                // elements never appear.
                resultList.add(StarInfo.builder()
                        .id(spell.getId())
                        .type(StarType.SPELL)
                        .image(ImageType.ITEM, "etheria:spell_scroll")
                        .x(0)
                        .y(0)
                        .parents(commonIdsInElement) // Molti parenti
                        .condition(ConditionType.ETHER_SETTING, spell.getId())
                        .build());
            }

            // 3. Incantesimi leggendari: non hanno parenti, ma ricevono l'hint
            for (SpellData spell : legendarySpells) {
                // Legendary stars have no parents, like commons. Unlike both other tiers, they set
                // hint to true and take a TRIGGER condition keyed by the spell's own id.
                resultList.add(StarInfo.builder()
                        .id(spell.getId())
                        .image(ImageType.ITEM, "etheria:spell_scroll")
                        .x(0)
                        .y(0)
                        .type(StarType.SPELL)
                        .hint(true)
                        .parents()
                        .condition(ConditionType.TRIGGER, spell.getId())
                        .build());
            }
        }

        // Holds one star per spell with a recognised rarity. In the example there are three stars,
        // in the order fire_a, fire_b, fire_c, provided values() yields the two commons in that
        // order.
        return resultList;
    }

    /**
     * Builds one RITUAL star per ritual, each with the spell_scroll item image, 0 for x and y, and
     * no parents, condition or category. Like the spell stars, the list is only returned. An empty
     * map yields an empty list, and the order follows allRitualData.values().
     */
    public static List<StarInfo> createRitualStarInfos(Map<String, RitualData> allRitualData) {
        List<StarInfo> resultList = new ArrayList<>();

        // Crea una StarInfo per ogni rituale
        for (RitualData ritual : allRitualData.values()) {
            // Only the ritual's id is carried over from RitualData. Two map entries whose rituals
            // share an id would therefore produce two stars with the same id.
            resultList.add(StarInfo.builder()
                    .id(ritual.getId())
                    .image(ImageType.ITEM, "etheria:spell_scroll")
                    .x(0)
                    .y(0)
                    .type(StarType.RITUAL)
                    .build());
        }

        return resultList;
    }

    /**
     * Rebuilds the star index from DATA and is called only at the end of build(). STARS is given a
     * new map rather than cleared, so a caller holding the previous map keeps a complete older
     * copy instead of seeing it emptied.
     */
    private static void refreshStars() {
        STARS = new HashMap<>();
        // Constellations are visited in the iteration order of the map getConstellations returns.
        // When two constellations use the same key, putAll keeps the star from the one visited
        // last. Ids such as ritual_fundamentals, elemental_emblem, kor_lunar_tree, enigma_ruins
        // and enigma_crystals are declared in more than one constellation above. For
        // ritual_fundamentals and elemental_emblem, one of those declarations has only x, y, an
        // image and a condition.
        for(ConstellationInfo constellation : DATA.getConstellations().values()) {
            STARS.putAll(constellation.getStars());
        }
    }

    /**
     * Returns one group rather than a concatenation: byTime chooses among the four lists (fire,
     * ice, wind, water), and off the client that is always the fire list. The artifacts star in
     * build() turns the chosen list into an array once, so its ITEMS1 entry holds only the group
     * picked at build time.
     */
    public static List<Item> getAllArtifacts(){

        // List.of builds an immutable list and throws NullPointerException if any registry get()
        // here returns null, so none of these entries may be null when this runs.
        List<Item> fire = List.of(ItemRegistry.BURNING_HEART.get(),
                ItemRegistry.RADIANCE_FIRE.get(), ItemRegistry.FLAME_WINGS.get(),
                ItemRegistry.HELLFIRE_STAR.get(), ItemRegistry.FLAMING_ROSE.get());

        List<Item> ice = List.of(ItemRegistry.FROSTWIND_MIRROR.get(), ItemRegistry.ICE_MASK.get(),
                ItemRegistry.FROST_SCROLL.get(), ItemRegistry.SNOW_ROSE.get(), ItemRegistry.WINGER_PENDANT.get());

        List<Item> wind = List.of(ItemRegistry.ZEPHYR_CLOAK.get(), ItemRegistry.EYE_OF_THE_STORM.get(),
                ItemRegistry.FEATHERED_LOOP.get(), ItemRegistry.BREEZE_SHELL.get(), ItemRegistry.WHISPER_FANG.get());

        // The water group has two items, while the other three groups have five each. Code using
        // the result must not assume a fixed length.
        List<Item> water = List.of(ItemRegistry.DROWNED_HOURGLASS.get(),ItemRegistry.TRENCH_AMULET.get());

        // A List is not an ItemLike, so the four lists go to the Object overload of byTime, and
        // the result is cast back without a type check. The cast holds because every candidate
        // passed here is a List<Item>.
        return (List<Item>) byTime(fire, ice, wind, water);
    }
}
