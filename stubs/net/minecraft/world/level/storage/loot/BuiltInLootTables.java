// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.BuiltInLootTables (ids of vanilla loot tables; their JSON is not shipped, so they generate nothing unless provided).
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceLocation EMPTY = new ResourceLocation("minecraft", "empty");
    /** BURIED_TREASURE */
    public static final ResourceLocation f_78692_ = new ResourceLocation("minecraft", "chests/buried_treasure");
}
