// Replacement for the esotera skills mod: it.callefen.esotera.leveling.data.ImageType (how a skill's image id is read).
package it.callefen.esotera.leveling.data;

public enum ImageType {
    /** The image is an item id, e.g. "etheria:magic_stick". */
    ITEM,
    /** The image is a texture location. */
    TEXTURE
}
