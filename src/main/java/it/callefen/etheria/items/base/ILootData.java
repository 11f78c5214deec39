/*
 * Requires implementers to provide the LootData object that describes their loot.
 */
package it.callefen.etheria.items.base;

import it.callefen.etheria.world.loot.data.LootData;

public interface ILootData {

    LootData getLootData();

}
