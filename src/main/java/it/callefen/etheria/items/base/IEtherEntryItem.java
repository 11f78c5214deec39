/*
 * Requires implementers to report their maximum ether amount as an int.
 */
package it.callefen.etheria.items.base;

public interface IEtherEntryItem {

    int getMaxEther();

}
