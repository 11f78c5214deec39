/*
 * Empty marker interface; implementing it only tags a class as a thawing item.
 */
package it.callefen.etheria.items.base;

public interface IThawingItem {

}
