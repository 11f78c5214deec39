/*
 * Builds the complete spell catalogue as one nested builder chain: an outer EtheriaSpellsData
 * builder takes a SpellsData builder, which collects one SpellData per spell before both are
 * closed with build(). Each SpellData is named by a lowercase id string and given an element
 * string, a maximum level, a required level, a loot chance, an ether cost, a rarity string and one
 * or more named SpellModifier entries, each holding two float values. Ids and modifier names are
 * plain strings. Code elsewhere, such as TickingSpells asking SpellsUtils for a spell's "radius",
 * finds them only when they are spelled exactly the same. The class keeps no state.
 */
package it.callefen.etheria.magic.spells;

import it.callefen.etheria.magic.spells.data.EtheriaSpellsData;
import it.callefen.etheria.magic.spells.data.SpellData;
import it.callefen.etheria.magic.spells.data.SpellModifier;
import it.callefen.etheria.magic.spells.data.SpellsData;

/**
 * Has no fields, so nothing about the spell list is kept between calls; the static factory below
 * is the only member.
 */
public class SpellsRegistry {
    /**
     * Returns whatever the chain produces at call time: 18 spells in five element groups, with
     * cryo, pyro, aero and hydro holding four each and paradoxical holding two. Rarity follows a
     * pattern in the values. The four common spells, icy_spear, fireball, wind_flow and
     * aqua_scalpel, all have requiredLevel 0, requiredEther 2 and lootChance 0.07. The six
     * legendary spells all need requiredLevel 10 and at least 12 ether. The remaining eight are
     * epic, with requiredLevel anywhere from 0 to 10 and ether from 2 to 12.
     */
    public static EtheriaSpellsData createSpellsList(){
        // Values across the table, checked entry by entry: maxLevel runs from 10 (wind_dash,
        // aqua_scalpel, mirror_ricochet) to 22 (phoenix_rise). requiredEther runs from 2 up to 16
        // for absolute_zero. lootChance runs from 0.02 for absolute_zero up to 0.07, with the two
        // paradoxical spells at 0.0. The modifier names in use are damage, duration, count,
        // cooldown, radius, strength and heal. Every spell except wind_flow carries damage, only
        // ocean_maelstrom carries heal, and count appears only on frozen_orbit and air_blade. A
        // spell has between one modifier (icy_spear, fireball) and five (ocean_maelstrom).
        EtheriaSpellsData data = EtheriaSpellsData.builder()
                .spells(SpellsData.builder()

                        // === CRYO ===
                        .spell(SpellData.builder("icy_spear")
                                .element("cryo")
                                .maxLevel(16)
                                .requiredLevel(0)
                                .lootChance(0.07f)
                                .requiredEther(2)
                                .rare("common")
                                .modifier(SpellModifier.builder("damage", 4.3f, 14.6f).build())
                                .build())

                        .spell(SpellData.builder("frozen_orbit")
                                .element("cryo")
                                .maxLevel(16)
                                .requiredLevel(10)
                                .lootChance(0.07f)
                                .requiredEther(7)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 2f, 12f).build())
                                .modifier(SpellModifier.builder("duration", 6f, 14f).build())
                                .modifier(SpellModifier.builder("count", 3f, 6f).build())
                                .modifier(SpellModifier.builder("cooldown", 16f, 9f).build())
                                .build())

                        .spell(SpellData.builder("frost_shackles")
                                .element("cryo")
                                .maxLevel(21)
                                .requiredLevel(4)
                                .lootChance(0.06f)
                                .requiredEther(6)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 3f, 12f).build())
                                .modifier(SpellModifier.builder("radius", 3.5f, 5f).build())
                                .modifier(SpellModifier.builder("duration", 4f, 6f).build())
                                .modifier(SpellModifier.builder("cooldown", 14f, 8f).build())
                                .build())

                        .spell(SpellData.builder("absolute_zero")
                                .element("cryo")
                                .maxLevel(20)
                                .requiredLevel(10)
                                .lootChance(0.02f)
                                .requiredEther(16)
                                .rare("legendary")
                                .modifier(SpellModifier.builder("damage", 13f, 38f).build())
                                .modifier(SpellModifier.builder("radius", 8f, 12f).build())
                                .modifier(SpellModifier.builder("duration", 6f, 12f).build())
                                .modifier(SpellModifier.builder("cooldown", 35f, 22f).build())
                                .build())

                        // === PYRO ===
                        .spell(SpellData.builder("infernal_lash")
                                .element("pyro")
                                .maxLevel(16)
                                .requiredLevel(6)
                                .lootChance(0.06f)
                                .requiredEther(7)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 4.2f, 15.8f).build())
                                .modifier(SpellModifier.builder("radius", 4f, 6.5f).build())
                                .modifier(SpellModifier.builder("duration", 3f, 6f).build())
                                .modifier(SpellModifier.builder("cooldown", 13f, 7f).build())
                                .build())

                        .spell(SpellData.builder("ignite_dash")
                                .element("pyro")
                                .maxLevel(16)
                                .requiredLevel(5)
                                .lootChance(0.06f)
                                .requiredEther(5)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 2.2f, 6.8f).build())
                                .modifier(SpellModifier.builder("strength", 1.6f, 3.2f).build())
                                .modifier(SpellModifier.builder("duration", 3f, 6.5f).build())
                                .modifier(SpellModifier.builder("cooldown", 11f, 6f).build())
                                .build())

                        .spell(SpellData.builder("fireball")
                                .element("pyro")
                                .maxLevel(20)
                                .requiredLevel(0)
                                .lootChance(0.07f)
                                .requiredEther(2)
                                .rare("common")
                                .modifier(SpellModifier.builder("damage", 4.5f, 14f).build())
                                .build())

                        .spell(SpellData.builder("phoenix_rise")
                                .element("pyro")
                                .maxLevel(22)
                                .requiredLevel(10)
                                .lootChance(0.06f)
                                .requiredEther(12)
                                .rare("legendary")
                                .modifier(SpellModifier.builder("damage", 8.3f, 30.2f).build())
                                .modifier(SpellModifier.builder("radius", 4.2f, 9.2f).build())
                                .modifier(SpellModifier.builder("cooldown", 16.2f, 24.4f).build())
                                .build())

                        // === AERO ===
                        .spell(SpellData.builder("wind_flow")
                                .element("aero")
                                .maxLevel(14)
                                .requiredLevel(0)
                                .lootChance(0.07f)
                                .requiredEther(2)
                                .rare("common")
                                .modifier(SpellModifier.builder("strength", 4f, 15f).build())
                                .modifier(SpellModifier.builder("radius", 0.7f, 2.5f).build())
                                .modifier(SpellModifier.builder("duration", 1f, 4f).build())
                                .build())

                        .spell(SpellData.builder("sky_crash")
                                .element("aero")
                                .maxLevel(21)
                                .requiredLevel(10)
                                .lootChance(0.03f)
                                .requiredEther(12)
                                .rare("legendary")
                                .modifier(SpellModifier.builder("damage", 7f, 26f).build())
                                .modifier(SpellModifier.builder("radius", 5f, 10f).build())
                                .modifier(SpellModifier.builder("cooldown", 5f, 11f).build())
                                .build())

                        .spell(SpellData.builder("wind_dash")
                                .element("aero")
                                .maxLevel(10)
                                .requiredLevel(0)
                                .lootChance(0.07f)
                                .requiredEther(2)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 4f, 8f).build())
                                .modifier(SpellModifier.builder("strength", 1.2f, 4f).build())
                                .build())

                        .spell(SpellData.builder("air_blade")
                                .element("aero")
                                .maxLevel(19)
                                .requiredLevel(0)
                                .lootChance(0.07f)
                                .requiredEther(2)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 2.5f, 12.8f).build())
                                .modifier(SpellModifier.builder("count", 1f, 3f).build())
                                .build())

                        // === HYDRO ===
                        .spell(SpellData.builder("aqua_scalpel")
                                .element("hydro")
                                .maxLevel(10)
                                .requiredLevel(0)
                                .lootChance(0.07f)
                                .requiredEther(2)
                                .rare("common")
                                .modifier(SpellModifier.builder("damage", 5f, 11f).build())
                                .modifier(SpellModifier.builder("cooldown", 6f, 3f).build())
                                .build())

                        .spell(SpellData.builder("riptide_push")
                                .element("hydro")
                                .maxLevel(16)
                                .requiredLevel(10)
                                .lootChance(0.05f)
                                .requiredEther(12)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 3f, 12f).build())
                                .modifier(SpellModifier.builder("strength", 1.5f, 4f).build())
                                .modifier(SpellModifier.builder("cooldown", 10f, 3f).build())
                                .build())

                        .spell(SpellData.builder("ocean_maelstrom")
                                .element("hydro")
                                .maxLevel(20)
                                .requiredLevel(10)
                                .lootChance(0.03f)
                                .requiredEther(14)
                                .rare("legendary")
                                .modifier(SpellModifier.builder("damage", 6f, 22f).build())
                                .modifier(SpellModifier.builder("heal", 2f, 8f).build())
                                .modifier(SpellModifier.builder("radius", 4.5f, 8.5f).build())
                                .modifier(SpellModifier.builder("duration", 5f, 8f).build())
                                .modifier(SpellModifier.builder("cooldown", 26f, 15f).build())
                                .build())

                        .spell(SpellData.builder("mirror_ricochet")
                                .element("hydro")
                                .maxLevel(10)
                                .requiredLevel(0)
                                .lootChance(0.07f)
                                .requiredEther(2)
                                .rare("epic")
                                .modifier(SpellModifier.builder("damage", 2f, 7f).build())
                                .modifier(SpellModifier.builder("cooldown", 7f, 4f).build())
                                .build())

                        // === PARADOXICAL === (lootChance 0.0 = non loot-tabile)
                        .spell(SpellData.builder("abyssal_sinkhole")
                                .element("paradoxical")
                                .maxLevel(21)
                                .requiredLevel(10)
                                .lootChance(0.0f)
                                .requiredEther(12)
                                .rare("legendary")
                                .modifier(SpellModifier.builder("damage", 7f, 26f).build())
                                .modifier(SpellModifier.builder("cooldown", 20f, 15f).build())
                                .build())

                        .spell(SpellData.builder("singular_dome")
                                .element("paradoxical")
                                .maxLevel(20)
                                .requiredLevel(10)
                                .lootChance(0.0f)
                                .requiredEther(12)
                                .rare("legendary")
                                .modifier(SpellModifier.builder("damage", 5f, 26f).build())
                                .modifier(SpellModifier.builder("radius", 3f, 6f).build())
                                .modifier(SpellModifier.builder("cooldown", 11f, 20f).build())
                                .build())

                        .build())


                .build();
        // The whole chain is evaluated before this return, so if any SpellModifier, SpellData or
        // SpellsData build() throws, the exception leaves this method and no catalogue is returned
        // at all, rather than one spell being skipped. When adding a spell, give it a new id and
        // handle that same id in TickingSpells if its zone should be previewed. Eight spells here
        // have a radius modifier: frost_shackles, absolute_zero, infernal_lash, phoenix_rise,
        // wind_flow, sky_crash, ocean_maelstrom and singular_dome. For the rest, TickingSpells
        // either draws a fixed size or falls back to its own number when the looked-up radius is
        // not above zero.
        return data;
    }
}
