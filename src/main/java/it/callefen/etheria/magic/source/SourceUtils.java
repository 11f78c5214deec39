/*
 * Declares an empty public utility class with no members.
 */
package it.callefen.etheria.magic.source;

public class SourceUtils {

}
