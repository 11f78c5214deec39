/*
 * Distinguishes two image kinds, ITEM and TEXTURE, with no attached data.
 */
package it.callefen.etheria.leveling.data;

public enum ImageType {
    ITEM,
    TEXTURE
}
