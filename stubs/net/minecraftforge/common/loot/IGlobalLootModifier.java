// Stand-in for Forge: net.minecraftforge.common.loot.IGlobalLootModifier.
package net.minecraftforge.common.loot;

public class IGlobalLootModifier {
}
