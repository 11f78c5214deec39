// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.data.SkillData.
package it.callefen.esotera.leveling.data;

public class SkillData {
}
