/*
 * Holds the Ether Loom loot tables, one per element, in a shared static map keyed by the element's
 * lowercased name. build() re-registers all four tables (cryo, aero, pyro, hydro) through put()
 * and returns that same map. EtherLoomManager.start calls build().get(id) on every run, so the
 * tables are rebuilt each time and any key other than these four yields null, which leaves the
 * loom inactive. Common, epic and legendary entries are strings that start() splits on colons,
 * while the mythical tier is given an Item constant instead.
 */
package it.callefen.etheria.magic.loom;

import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.loom.data.LoomDataInfo;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Items;

public class EtherLoomStorage {

    /**
     * One map shared by every caller; its contents are whatever put() last stored under each key.
     */
    public static final Map<String, LoomDataInfo> LOOM_DATA_INFO = new HashMap<>();

    /**
     * HashMap.put replaces any table already stored under the same key, so calling this again for
     * an element overwrites it rather than adding a second table; the given table is returned
     * unchanged.
     */
    public static LoomDataInfo put(String element, LoomDataInfo leveling) {
        EtherLoomStorage.LOOM_DATA_INFO.put(element, leveling);
        return leveling;
    }

    /**
     * Each call rebuilds every table and re-puts it, so repeated calls leave exactly the same four
     * keys and return the same map instance, not a copy.
     */
    public static Map<String, LoomDataInfo> build() {
        // Entries read as "namespace:path" with an optional third part: a count, "enchanted.N", or
        // a spell id when the path is spell_scroll. For example, "etheria:essence_ether:10"
        // becomes ten essence_ether, "minecraft:trident:enchanted.2" becomes one trident with a
        // random enchantment whose level is clamped around 2, and
        // "etheria:spell_scroll:absolute_zero" becomes a spell scroll tagged with spell_id
        // absolute_zero. A third part that is neither a number nor one of these falls back to a
        // count of 1. The enchanted book line is listed twice, so it fills two slots of the common
        // list.
        EtherLoomStorage.put(Element.CRYO.name().toLowerCase(), LoomDataInfo.builder()
            .id("cryo")
            .commons(
                "minecraft:enchanted_book:enchanted.1",
                "minecraft:enchanted_book:enchanted.1",
                "etheria:ether_ingot:3",
                "minecraft:emerald:9",
                "minecraft:iron_ingot:9",
                "minecraft:honey_bottle:4",
                "minecraft:golden_carrot:8",
                "minecraft:diamond",
                "minecraft:golden_apple:2"

            )
            .epics(
                "minecraft:diamond_block",
                "minecraft:trident:enchanted.2",
                "etheria:snow_stone:2",
                "etheria:ice_shard:3",
                "etheria:frost_heart:2",
                "etheria:ice_crystal:2",
                "etheria:winter_pendant",
                "etheria:ice_mask",
                "etheria:frost_scroll",
                "etheria:frostwind_mirror",
                "etheria:snow_rose_of_death",
                "etheria:essence_ether:2",
                "etheria:spell_scroll:frost_shackles",
                "etheria:spell_scroll:frozen_orbit"
            )
            .legendarys(
                "etheria:spell_scroll:absolute_zero",
                "etheria:essence_ether:10",
                "etheria:ether_core:5"
            )
            .mythical(
                Items.f_42396_
            )
        .build());
        
        // AERO
        EtherLoomStorage.put(Element.AERO.name().toLowerCase(), LoomDataInfo.builder()
            .id("aero")
            .commons(
                "minecraft:enchanted_book:enchanted.1",
                "minecraft:enchanted_book:enchanted.1",
                "etheria:ether_ingot:3",
                "minecraft:emerald:9",
                "minecraft:iron_ingot:9",
                "minecraft:honey_bottle:4",
                "minecraft:golden_carrot:8",
                "minecraft:diamond",
                "minecraft:golden_apple:2"

            )
            .epics(
                "minecraft:diamond_block",
                "minecraft:trident:enchanted.2",
                "etheria:aero_lens:2",
                "etheria:drift_feather:3",
                "etheria:glide_crystal:2",
                "etheria:wind_dust:2",
                "etheria:zephyr_core:2",
                "etheria:zephyr_cloak",
                "etheria:eye_of_the_storm",
                "etheria:feathered_loop",
                "etheria:whisper_fang",
                "etheria:breeze_shell",
                "etheria:essence_ether:2",
                "etheria:spell_scroll:wind_flow",
                "etheria:spell_scroll:wind_dash"
            )
            .legendarys(
                "etheria:spell_scroll:sky_crash",
                "etheria:essence_ether:10",
                "etheria:ether_core:5"
            )
            .mythical(
                Items.f_42396_
            )
        .build());
        
        // PYRO
        EtherLoomStorage.put(Element.PYRO.name().toLowerCase(), LoomDataInfo.builder()
            .id("pyro")
            .commons(
                "minecraft:enchanted_book:enchanted.1",
                "minecraft:enchanted_book:enchanted.1",
                "etheria:ether_ingot:3",
                "minecraft:emerald:9",
                "minecraft:iron_ingot:9",
                "minecraft:honey_bottle:4",
                "minecraft:golden_carrot:8",
                "minecraft:diamond",
                "minecraft:golden_apple:2",
                "etheria:spell_scroll:blazing_ring"
            )
            .epics(
            "minecraft:diamond_block",
            "minecraft:trident:enchanted.2",
            "etheria:flame_fragment:2",
            "etheria:charred_crystal",
            "etheria:emberite:2",
            "etheria:thawing_crystal:3",
            "etheria:fire_seal:3",
            "etheria:burning_heart",
            "etheria:flame_wings",
            "etheria:radiance_of_the_fire",
            "etheria:essence_ether:2",
            "etheria:hellfire_star",
            "etheria:flaming_rose",
            "etheria:spell_scroll:infernal_lash",
            "etheria:spell_scroll:ignite_dash"

            )
            .legendarys(
            "etheria:spell_scroll:phoenix_rise",
            "etheria:essence_ether:10",
            "etheria:ether_core:5"
            )
            .mythical(
                Items.f_42396_
            )
        .build());


        // HYDRO
        EtherLoomStorage.put(Element.HYDRO.name().toLowerCase(), LoomDataInfo.builder()
            .id("hydro")
            .commons(
            "minecraft:enchanted_book:enchanted.1",
            "minecraft:enchanted_book:enchanted.1",
            "etheria:ether_ingot:3",
            "minecraft:gold_ingot:9",
            "minecraft:iron_ingot:9",
            "minecraft:honey_bottle:4",
            "minecraft:golden_carrot:8",
            "minecraft:diamond",
            "minecraft:golden_apple:2"

            )
            .epics(
            "minecraft:gold_block",
            "minecraft:trident:enchanted.2",
            "etheria:mirror_tear:2",
            "etheria:tide_crystal",
            "etheria:tear_of_source",
            "etheria:trench_amulet",
            "etheria:drowned_hourglass",
            "etheria:essence_ether:2",
            "etheria:spell_scroll:riptide_push",
            "etheria:spell_scroll:mirror_ricochet"

            )
            .legendarys(
            "etheria:spell_scroll:ocean_maelstrom",
            "etheria:essence_ether:10",
            "etheria:ether_core:5"
            )
            .mythical(
                Items.f_42396_
            )
        .build());

        // Callers receive the live map itself, so a change made to it through the return value is
        // seen by everything that reads LOOM_DATA_INFO until the next build() overwrites those
        // keys.
        return LOOM_DATA_INFO;
    }

}
