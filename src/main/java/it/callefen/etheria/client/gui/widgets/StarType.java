/*
 * Lists three star kinds as plain enum constants: BASIC, SPELL and RITUAL.
 */
package it.callefen.etheria.client.gui.widgets;

public enum StarType {
    BASIC,
    SPELL,
    RITUAL
}
