// Stand-in for Forge: net.minecraftforge.common.loot.LootModifier.
package net.minecraftforge.common.loot;

public class LootModifier {
}
