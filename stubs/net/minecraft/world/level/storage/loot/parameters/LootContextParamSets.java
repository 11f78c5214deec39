// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.loot.parameters.LootContextParamSets (the kinds of loot and their parameters).
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet EMPTY = LootContextParamSet.builder().build();
    /** CHEST: origin required, the opening entity optional */
    public static final LootContextParamSet f_81411_ = LootContextParamSet.builder()
            .required(LootContextParams.f_81460_).optional(LootContextParams.f_81455_).build();
    /** BLOCK: block state, origin and tool required */
    public static final LootContextParamSet f_81421_ = LootContextParamSet.builder()
            .required(LootContextParams.f_81461_).required(LootContextParams.f_81460_).required(LootContextParams.f_81463_)
            .optional(LootContextParams.f_81455_).optional(LootContextParams.f_81462_).optional(LootContextParams.EXPLOSION_RADIUS).build();
    public static final LootContextParamSet ENTITY = LootContextParamSet.builder()
            .required(LootContextParams.f_81455_).required(LootContextParams.f_81460_).required(LootContextParams.DAMAGE_SOURCE)
            .optional(LootContextParams.KILLER_ENTITY).optional(LootContextParams.DIRECT_KILLER_ENTITY).optional(LootContextParams.LAST_DAMAGE_PLAYER).build();
    public static final LootContextParamSet GIFT = LootContextParamSet.builder()
            .required(LootContextParams.f_81460_).required(LootContextParams.f_81455_).build();
    public static final LootContextParamSet ALL_PARAMS = LootContextParamSet.builder()
            .optional(LootContextParams.f_81455_).optional(LootContextParams.LAST_DAMAGE_PLAYER).optional(LootContextParams.DAMAGE_SOURCE)
            .optional(LootContextParams.KILLER_ENTITY).optional(LootContextParams.DIRECT_KILLER_ENTITY).optional(LootContextParams.f_81460_)
            .optional(LootContextParams.f_81461_).optional(LootContextParams.f_81462_).optional(LootContextParams.f_81463_)
            .optional(LootContextParams.EXPLOSION_RADIUS).build();
}
