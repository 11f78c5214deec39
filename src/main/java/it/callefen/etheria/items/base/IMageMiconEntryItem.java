/*
 * Links an implementing item to the Chapter that getChapter returns.
 */
package it.callefen.etheria.items.base;

import it.callefen.etheria.magic.magemicon.Chapter;

public interface IMageMiconEntryItem {

    Chapter getChapter();

}
