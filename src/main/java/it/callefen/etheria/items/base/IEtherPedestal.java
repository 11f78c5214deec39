/*
 * Empty marker interface; implementing it only tags a class as an ether pedestal.
 */
package it.callefen.etheria.items.base;

public interface IEtherPedestal {
}
