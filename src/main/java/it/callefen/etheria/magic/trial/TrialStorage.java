/*
 * Keeps a static registry of trial groups keyed by group id, and defines and registers one group,
 * "world", with eleven trials. Registration goes through put, which stores a group in the shared
 * map and hands it back, so the WORLD field initializer both registers the group and keeps a
 * reference to it. There are two lookups: by group id, and by trial id across every registered
 * group, which returns what copy() gives for the match. Class initialization registers WORLD
 * before the body of any static method here runs, so lookups always see it unless other code has
 * removed it.
 */
package it.callefen.etheria.magic.trial;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Every member is static, so callers work through the class itself and all share one registry.
 */
public class TrialStorage {
    /**
     * Maps a group's registration key to its TrialDataInfo. It must stay above WORLD: static
     * initializers run in source order, and if it came later, WORLD's call to put would find this
     * field still null and throw NullPointerException. As a public mutable HashMap, it lets any
     * code add, replace or remove groups, and its entries have no defined iteration order.
     */
    public static final Map<String, TrialDataInfo> TRIAL = new HashMap<>();

    /**
     * Registers a group under the id it reports through getId(). A group whose id is already
     * present silently replaces the earlier entry. A null argument fails with NullPointerException
     * at getId(). Because the argument is returned, the call can sit inside a field initializer,
     * as WORLD's does.
     */
    public static TrialDataInfo put(TrialDataInfo leveling) {
        // HashMap accepts a null key, so a group whose getId() returns null is stored under the
        // null key rather than rejected.
        TRIAL.put(leveling.getId(), leveling);

        // Returns the argument itself, not the entry the map may have held before under that key.
        return leveling;
    }

    /**
     * Registers a group under an explicit key that need not match its own getId(). A later
     * getTrialDataInfoById must use this key, while getTrialInfoById scans values and finds the
     * group's trials whatever the key.
     */
    public static TrialDataInfo put(String id, TrialDataInfo leveling) {
        // Unlike the single-argument overload, this never dereferences the group, so a null group
        // is stored as a null value.
        TRIAL.put(id, leveling);

        // Returns the given group so the call can be assigned or chained.
        return leveling;
    }

    /**
     * Exact lookup by registration key. For example, "world" yields the WORLD object as long as
     * nothing has overwritten that key since class initialization.
     */
    public static TrialDataInfo getTrialDataInfoById(String id) {
        // HashMap.get returns null for an unknown key, so callers must handle a missing group. The
        // stored object itself comes back, so changes made to it are seen by every later lookup.
        return TRIAL.get(id);
    }

    /**
     * Finds a trial by its own id without knowing which group holds it, and returns null when no
     * registered group has that id.
     */
    @Nullable
    public static TrialInfo getTrialInfoById(String trialId) {
        // Linear scan over every registered group. Because HashMap iteration order is unspecified,
        // if two groups hold the same trial id, which group's trial is returned is not defined.
        for (TrialDataInfo dataInfo : TRIAL.values()) {
            // getTrial() is used as a map from trial id to TrialInfo. Checking containsKey first
            // means get and copy() are reached only for a group that holds the id.
            if (dataInfo.getTrial().containsKey(trialId)) {
                // Returns what copy() produces from the stored trial, not the registered instance
                // itself. For example, "husk" skips groups lacking that key, reaches WORLD and
                // returns copy() of its husk trial.
                return dataInfo.getTrial().get(trialId).copy();
            }
        }
        // Reached when no group contains the id, including when the map has been emptied by other
        // code; this is the case the @Nullable annotation covers.
        return null;
    }
    /**
     * Built and registered under key "world" during class initialization. Each of its eleven
     * trials has cooldown 36000 and mob groups keyed "1" to "4", with ids repeated inside a group,
     * such as three "minecraft:stray" under "1". The boss trials cryo_boss and pyro_boss have
     * rewards "1" and "2" with floats 0.2 and 0.8. hydro_1 has one reward at 0.5, and the eight
     * common trials share two food rewards at 0.2 and 0.15. cryo_1 matches stray, and pyro_1
     * matches husk, in both mobs and rewards.
     */
    public static final TrialDataInfo WORLD =
            put(

                    TrialDataInfo.builder()
                            .id("world")
                            .trials(
                                    // ===== BOSS TRIALS =====
                                TrialInfo.builder()
                                            .id("cryo_boss")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "etheria:frostbound_wish:8")
                                            .addRewards("2", 0.8f, "etheria:frostbound_wish:6")
                                            .addMobs("1",
                                                    "minecraft:stray",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .addMobs("2",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton"
                                            )
                                            .addMobs("3",
                                                    "minecraft:zombie",
                                                    "minecraft:zombie"
                                            )
                                            .addMobs("4",
                                                    "minecraft:vindicator",
                                                    "minecraft:zombie"
                                            )
                                            .build(),

                                   TrialInfo.builder()
                                           .id("pyro_boss")
                                           .cooldown(36000)
                                           .addRewards("1", 0.2f, "etheria:blazing_wish:8")
                                           .addRewards("2", 0.8f, "etheria:blazing_wish:6")
                                           .addMobs("1",
                                                   "minecraft:husk",
                                                   "minecraft:husk",
                                                   "minecraft:husk"
                                           )
                                           .addMobs("2",
                                                   "minecraft:skeleton",
                                                   "minecraft:skeleton",
                                                   "minecraft:skeleton"
                                           )
                                           .addMobs("3",
                                                   "minecraft:zombie",
                                                   "minecraft:zombie"
                                           )
                                           .addMobs("4",
                                                   "minecraft:wither_skeleton",
                                                   "minecraft:zombie"
                                           )
                                           .build(),

                                    // ===== HYDRO TRIAL =====
                                    TrialInfo.builder()
                                            .id("hydro_1")
                                            .cooldown(36000)
                                            .addRewards("1", 0.5f, "etheria:tangled_echo:1")

                                            .addMobs("1",
                                                    "etheria:shattered_echo",
                                                    "etheria:shattered_echo"
                                            )
                                            .addMobs("2",
                                                    "etheria:shattered_echo",
                                                    "etheria:shattered_echo",
                                                    "etheria:shattered_echo"
                                            )
                                            .addMobs("3",
                                                    "etheria:shattered_echo",
                                                    "etheria:shattered_echo"
                                            )
                                            .addMobs("4",
                                                    "etheria:shattered_echo",
                                                    "etheria:shattered_echo"
                                            )
                                            .build(),
                                    // ===== COMMON TRIALS =====
                                    TrialInfo.builder()
                                            .id("zombie")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:zombie",
                                                    "minecraft:zombie",
                                                    "minecraft:zombie"
                                            )
                                            .addMobs("2",
                                                    "minecraft:zombie",
                                                    "minecraft:zombie",
                                                    "minecraft:zombie"
                                            )
                                            .addMobs("3",
                                                    "minecraft:zombie",
                                                    "minecraft:zombie"
                                            )
                                            .addMobs("4",
                                                    "minecraft:zombie",
                                                    "minecraft:zombie"
                                            )
                                            .build(),

                                    TrialInfo.builder()
                                            .id("cryo_1")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:stray",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .addMobs("2",
                                                    "minecraft:stray",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .addMobs("3",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .addMobs("4",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .build(),

                                    TrialInfo.builder()
                                            .id("stray")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:stray",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .addMobs("2",
                                                    "minecraft:stray",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .addMobs("3",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .addMobs("4",
                                                    "minecraft:stray",
                                                    "minecraft:stray"
                                            )
                                            .build(),

                                    TrialInfo.builder()
                                            .id("skeleton")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton"
                                            )
                                            .addMobs("2",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton"
                                            )
                                            .addMobs("3",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton"
                                            )
                                            .addMobs("4",
                                                    "minecraft:skeleton",
                                                    "minecraft:skeleton"
                                            )
                                            .build(),

                                    TrialInfo.builder()
                                            .id("husk")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:husk",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .addMobs("2",
                                                    "minecraft:husk",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .addMobs("3",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .addMobs("4",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .build(),

                                    TrialInfo.builder()
                                            .id("pyro_1")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:husk",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .addMobs("2",
                                                    "minecraft:husk",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .addMobs("3",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .addMobs("4",
                                                    "minecraft:husk",
                                                    "minecraft:husk"
                                            )
                                            .build(),

                                    TrialInfo.builder()
                                            .id("spider")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:spider",
                                                    "minecraft:spider",
                                                    "minecraft:spider"
                                            )
                                            .addMobs("2",
                                                    "minecraft:spider",
                                                    "minecraft:spider",
                                                    "minecraft:spider"
                                            )
                                            .addMobs("3",
                                                    "minecraft:spider",
                                                    "minecraft:spider"
                                            )
                                            .addMobs("4",
                                                    "minecraft:spider",
                                                    "minecraft:spider"
                                            )
                                            .build(),

                                    TrialInfo.builder()
                                            .id("creeper")
                                            .cooldown(36000)
                                            .addRewards("1", 0.2f, "minecraft:baked_potato:3")
                                            .addRewards("2", 0.15f, "minecraft:cooked_chicken:2")

                                            .addMobs("1",
                                                    "minecraft:creeper",
                                                    "minecraft:creeper",
                                                    "minecraft:creeper"
                                            )
                                            .addMobs("2",
                                                    "minecraft:creeper",
                                                    "minecraft:creeper",
                                                    "minecraft:creeper"
                                            )
                                            .addMobs("3",
                                                    "minecraft:creeper",
                                                    "minecraft:creeper"
                                            )
                                            .addMobs("4",
                                                    "minecraft:creeper",
                                                    "minecraft:creeper"
                                            )
                                            .build()
                            )
                            .build()
            );
}
