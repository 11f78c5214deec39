/*
 * Defines nine condition kinds, NONE included, as plain constants with no data.
 */
package it.callefen.etheria.leveling.data;

public enum ConditionType {
    NONE, ITEM, BLOCK, MOD, STAT, TRIGGER, ETHER_SETTING, SEERS_NOTES, STAR_UNLOCKED
}
