/*
 * Declares a boolean enigma flag that implementers set and read through a matching setter and
 * getter.
 */
package it.callefen.etheria.tiles.data;

public interface IEnigmaTile {
    void setEnigma(boolean enigma);
    boolean isEnigma();
}
