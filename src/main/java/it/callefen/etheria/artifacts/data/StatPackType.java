/*
 * Five categories of stat pack, as plain constants with no data attached.
 */
package it.callefen.etheria.artifacts.data;

public enum StatPackType {
    RITUAL,
    SPELL,
    WEAPON,
    PLAYER,
    ELEMENTAL
}
