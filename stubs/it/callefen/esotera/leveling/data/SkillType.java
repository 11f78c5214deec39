// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.data.SkillType.
package it.callefen.esotera.leveling.data;

public class SkillType {
}
