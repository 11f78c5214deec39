// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.SkillStorage.
package it.callefen.esotera.leveling;

public class SkillStorage {
}
