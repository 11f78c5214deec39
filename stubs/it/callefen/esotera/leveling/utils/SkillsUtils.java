// Stand-in for the esotera skills mod: it.callefen.esotera.leveling.utils.SkillsUtils.
package it.callefen.esotera.leveling.utils;

public class SkillsUtils {
}
