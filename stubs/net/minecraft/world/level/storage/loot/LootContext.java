// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.LootContext (one loot roll: params, random, and the table being rolled).
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, @Nullable ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    public LootParams getParams() {
        return params;
    }

    public RandomSource getRandom() {
        return random;
    }

    public ServerLevel getLevel() {
        return params.m_287258_();
    }

    public float getLuck() {
        return params.getLuck();
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.hasParam(param);
    }

    public <T> T getParam(LootContextParam<T> param) {
        return params.getParameter(param);
    }

    @Nullable
    public <T> T getParamOrNull(LootContextParam<T> param) {
        return params.getOptionalParameter(param);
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
