// Stand-in for the ethecore core library: it.callefen.ethecore.utils.RandomUtils.
package it.callefen.ethecore.utils;

public class RandomUtils {
}
