// Stand-in for the esotera skills mod: it.callefen.esotera.client.gui.SkillScreen.
package it.callefen.esotera.client.gui;

public class SkillScreen {
}
