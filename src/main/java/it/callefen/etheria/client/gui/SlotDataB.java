/*
 * Record holding relativeX, relativeY, an Element and an integer id.
 */
package it.callefen.etheria.client.gui;

import it.callefen.etheria.magic.elements.Element;

record SlotDataB(int relativeX, int relativeY, Element element, int id) {
}
