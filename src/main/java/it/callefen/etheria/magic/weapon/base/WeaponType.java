/*
 * Lists six weapon categories as plain constants with no data of their own.
 */
package it.callefen.etheria.magic.weapon.base;

public enum WeaponType {
    ONE_HANDED, TWO_HANDED, BLADE, SPEAR, BOW, CATALYST
}
