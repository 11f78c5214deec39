/*
 * Names two kinds of trial, MOBS and BEAM.
 */
package it.callefen.etheria.magic.trial;

public enum TrialType {
    MOBS,
    BEAM
}
