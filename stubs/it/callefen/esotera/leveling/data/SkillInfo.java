// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.data.SkillInfo.
package it.callefen.esotera.leveling.data;

public class SkillInfo {
}
