/*
 * Empty marker interface; implementing it only tags a class as an ether item.
 */
package it.callefen.etheria.items.base;

public interface IEtherItem {
}
