/*
 * Record holding rx and ry, an Element and an integer id.
 */
package it.callefen.etheria.client.gui;

import it.callefen.etheria.magic.elements.Element;

record SlotDataD(int rx, int ry, Element element, int id) {
}
