/*
 * Requires implementers to return their loom identifier as a string.
 */
package it.callefen.etheria.items.base;

public interface ILoomItem {

    String getLoomId();

}
