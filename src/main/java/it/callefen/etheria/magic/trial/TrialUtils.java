/*
 * Declares a class in the trial package with no members.
 */
package it.callefen.etheria.magic.trial;

public class TrialUtils {
}
