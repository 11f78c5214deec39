/*
 * Empty marker interface; implementing it only tags a class as an enigma item.
 */
package it.callefen.etheria.items.base;

public interface IEnigmaItem {
}
