// Replacement for the esotera skills mod: it.callefen.esotera.leveling.data.SkillType (rank of a skill in a tree).
package it.callefen.esotera.leveling.data;

public enum SkillType {
    BASIC,
    SPEC,
    LEGENDARY
}
