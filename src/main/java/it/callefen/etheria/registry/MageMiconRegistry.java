/*
 * Passes straight through to MageMiconStorage.getBookData(), so create builds nothing itself.
 */
package it.callefen.etheria.registry;

import it.callefen.etheria.magemicon.MageMiconStorage;
import it.callefen.etheria.magic.magemicon.data.MageMiconData;

public class MageMiconRegistry {
    public static MageMiconData create() {
        return MageMiconStorage.getBookData();
    }
}
