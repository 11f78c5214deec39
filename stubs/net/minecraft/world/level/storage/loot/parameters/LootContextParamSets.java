// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (the kinds of loot and their parameters).
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    /** CHEST: origin required, the opening entity optional */
    public static final LootContextParamSet f_81411_ = LootContextParamSet.builder()
            .required(LootContextParams.f_81460_).optional(LootContextParams.f_81455_).build();
    /** BLOCK: block state, origin and tool required */
    public static final LootContextParamSet f_81421_ = LootContextParamSet.builder()
            .required(LootContextParams.f_81461_).required(LootContextParams.f_81460_).required(LootContextParams.f_81463_)
            .optional(LootContextParams.f_81455_).optional(LootContextParams.f_81462_).optional(LootContextParams.EXPLOSION_RADIUS).build();
}
