/*
 * Difficulty tiers for a ritual, lowest first; RitualData defaults to BASIC.
 */
package it.callefen.etheria.magic.rituals.data;

public enum RitualDifficulty {
    EASY,
    BASIC,
    ELEMENTARY,
    ADVANCED
}
