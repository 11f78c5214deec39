// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.LootContext (one loot roll: params, random, and the table being rolled).
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public RandomSource getRandom() {
        return random;
    }

    public float getLuck() {
        return params.getLuck();
    }

    /** The id of the table being rolled (Forge); minecraft:empty when unknown. */
    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId == null ? BuiltInLootTables.EMPTY : queriedLootTableId;
    }

    public void setQueriedLootTableId(ResourceLocation queriedLootTableId) {
        if (this.queriedLootTableId == null) {
            this.queriedLootTableId = queriedLootTableId;
        }
    }
}
