/*
 * Defines the fixed progression table of fourteen upgrade levels after level 0, each pairing a
 * level number with a ritual identifier and a list of ingredient stacks. Entries are built through
 * the KorLunarLevel builder and read back by getLevel, which rebuilds the whole table on every
 * lookup instead of caching it. Levels 5, 7 and 10 need only a ritual, level 12 needs a ritual and
 * ingredients, and every other level has an empty ritual string and only ingredients.
 */
package it.callefen.etheria.magic.korlunar;

import it.callefen.etheria.magic.korlunar.data.KorLunarLevel;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.List;

public class KorLunarLevels {

    /**
     * Returns the highest level number present in the table built by create (the last entry is
     * level 14), so it has to be kept in step whenever levels are added or removed.
     */
    public static int getMaxLevel() {
        return 14;
    }

    /**
     * Builds a new immutable outer list on each call, with entries ordered by level so that list
     * position equals level number (index 0 is level 0, index 14 is level 14). Entries built with
     * only a ritual get an empty ingredient list rather than null, because each builder starts
     * with its own empty list. The outer list cannot be resized or have entries replaced, though
     * each entry's ingredient list is the builder's ArrayList.
     */
    public static List<KorLunarLevel> create() {
        // List.of rejects null elements, so every builder call here must produce a level object.
        return List.of(
                KorLunarLevel.builder()
                        .level(0)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_SHARD.get(), 1)
                        .ingredient(ItemRegistry.ETHER_FRAGMENT.get(), 1)
                        .build(),
                KorLunarLevel.builder()
                        .level(1)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_SHARD.get(), 2)
                        .ingredient(ItemRegistry.ETHER_FRAGMENT.get(), 1)
                        .ingredient(ItemRegistry.ETHER_INGOT.get(), 1)
                        .build(),
                KorLunarLevel.builder()
                        .level(2)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_SHARD.get(), 3)
                        .ingredient(ItemRegistry.ETHER_FRAGMENT.get(), 2)
                        .ingredient(ItemRegistry.ETHER_INGOT.get(), 2)
                        .build(),
                KorLunarLevel.builder()
                        .level(3)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_SHARD.get(), 4)
                        .ingredient(ItemRegistry.ETHER_FRAGMENT.get(), 2)
                        .ingredient(ItemRegistry.ETHER_INGOT.get(), 3)
                        .build(),
                KorLunarLevel.builder()
                        .level(4)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_SHARD.get(), 4)
                        .ingredient(ItemRegistry.ETHER_FRAGMENT.get(), 3)
                        .ingredient(ItemRegistry.ETHER_INGOT.get(), 3)
                        .build(),
                KorLunarLevel.builder()
                        .level(5)
                        .ritual("awakening_of_ether")
                        .build(),
                KorLunarLevel.builder()
                        .level(6)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_CORE.get(), 1)
                        .ingredient(ItemRegistry.RUNE_BLAZE.get(), 2)
                        .ingredient(ItemRegistry.ETHER_FRAGMENT.get(), 4)
                        .build(),

                KorLunarLevel.builder()
                        .level(7)
                        .ritual("fusion_of_elements")
                        .build(),
                KorLunarLevel.builder()
                        .level(8)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_CORE.get(), 1)
                        .ingredient(ItemRegistry.FIRE_SEAL.get(), 3)
                        .ingredient(ItemRegistry.ICE_SHARD.get(), 3)
                        .build(),
                KorLunarLevel.builder()
                        .level(9)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_CORE.get(), 1)
                        .ingredient(ItemRegistry.FLAME_FRAGMENT.get(), 3)
                        .ingredient(ItemRegistry.ICE_SHARD.get(), 3)
                        .build(),
                KorLunarLevel.builder()
                        .level(10)
                        .ritual("world_merging")
                        .build(),
                KorLunarLevel.builder()
                        .level(11)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_CORE.get(), 3)
                        .ingredient(ItemRegistry.ICE_SHARD.get(), 5)
                        .ingredient(ItemRegistry.THAWING_CRYSTAL.get(), 3)
                        .build(),
                KorLunarLevel.builder()
                        .level(12)
                        .ritual("kor_lunar_seal")
                        .ingredient(ItemRegistry.ETHER_CORE.get(), 5)
                        .ingredient(ItemRegistry.ETHER_INGOT.get(), 5)
                        .ingredient(ItemRegistry.FLAME_FRAGMENT.get(), 1)
                        .ingredient(ItemRegistry.ICE_CRYSTAL.get(), 1)
                        .ingredient(ItemRegistry.FIRE_SEAL.get(), 2)
                        .build(),
                KorLunarLevel.builder()
                        .level(13)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_INGOT.get(), 7)
                        .ingredient(ItemRegistry.FIRE_SEAL.get(), 3)
                        .ingredient(ItemRegistry.ICE_SHARD.get(), 3)
                        .ingredient(ItemRegistry.THAWING_CRYSTAL.get(), 5)
                        .build(),
                KorLunarLevel.builder()
                        .level(14)
                        .ritual("")
                        .ingredient(ItemRegistry.ETHER_INGOT.get(), 7)
                        .ingredient(ItemRegistry.FLAME_FRAGMENT.get(), 3)
                        .ingredient(ItemRegistry.ICE_SHARD.get(), 3)
                        .ingredient(ItemRegistry.THAWING_CRYSTAL.get(), 5)
                        .build()
        );
    }

    /**
     * Looks up a level by its level field, not by list position, and returns null for any number
     * with no entry, such as -1 or 15, so callers must check for null.
     */
    public static KorLunarLevel getLevel(int levelNumber) {

        // Each call rebuilds all fifteen entries and their item stacks before scanning them in
        // order. For example, getLevel(12) creates the whole table and then returns the entry with
        // ritual "kor_lunar_seal" and five ingredient stacks.
        return create().stream()
                .filter(level -> level.getLevel() == levelNumber)
                .findFirst()
                .orElse(null);
    }
}
