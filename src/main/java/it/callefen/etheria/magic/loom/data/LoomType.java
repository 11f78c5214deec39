/*
 * Enumerates four rarity tiers: common, epic, legendary and mythic.
 */
package it.callefen.etheria.magic.loom.data;

public enum LoomType {
    COMMON,
    EPIC,
    LEGENDARY,
    MYTHIC
}
