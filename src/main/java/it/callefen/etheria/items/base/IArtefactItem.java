/*
 * Empty marker interface; implementing it only tags a class as an artefact item.
 */
package it.callefen.etheria.items.base;

public interface IArtefactItem {
}
