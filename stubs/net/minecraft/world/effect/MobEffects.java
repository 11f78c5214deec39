// Stand-in for Minecraft 1.20.1: net.minecraft.world.effect.MobEffects (the vanilla effects, registered under minecraft:<name>; speed, slowness, strength, weakness change attributes).
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    /** movement_speed */
    public static final MobEffect f_19596_ = register("movement_speed", new MobEffect(MobEffectCategory.BENEFICIAL, 3402751).m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2F, AttributeModifier.Operation.MULTIPLY_TOTAL));
    /** movement_slowdown */
    public static final MobEffect f_19597_ = register("movement_slowdown", new MobEffect(MobEffectCategory.HARMFUL, 9154528).m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15F, AttributeModifier.Operation.MULTIPLY_TOTAL));
    /** dig_speed */
    public static final MobEffect f_19598_ = register("dig_speed", new MobEffect(MobEffectCategory.BENEFICIAL, 14270531));
    /** dig_slowdown */
    public static final MobEffect f_19599_ = register("dig_slowdown", new MobEffect(MobEffectCategory.HARMFUL, 4866583));
    /** damage_boost */
    public static final MobEffect f_19600_ = register("damage_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 16762624).m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0D, AttributeModifier.Operation.ADDITION));
    /** instant_health */
    public static final MobEffect f_19601_ = register("instant_health", new MobEffect(MobEffectCategory.BENEFICIAL, 16262179));
    /** instant_damage */
    public static final MobEffect f_19602_ = register("instant_damage", new MobEffect(MobEffectCategory.HARMFUL, 11101546));
    /** jump_boost */
    public static final MobEffect f_19603_ = register("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 16646020));
    /** nausea */
    public static final MobEffect f_19604_ = register("nausea", new MobEffect(MobEffectCategory.HARMFUL, 5578058));
    /** regeneration */
    public static final MobEffect f_19605_ = register("regeneration", new MobEffect(MobEffectCategory.BENEFICIAL, 13458603));
    /** resistance */
    public static final MobEffect f_19606_ = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 9520880));
    /** fire_resistance */
    public static final MobEffect f_19607_ = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 16750848));
    /** water_breathing */
    public static final MobEffect f_19608_ = register("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 10017472));
    /** invisibility */
    public static final MobEffect f_19609_ = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 16185078));
    /** blindness */
    public static final MobEffect f_19610_ = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 2039587));
    /** night_vision */
    public static final MobEffect f_19611_ = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 12779366));
    /** hunger */
    public static final MobEffect f_19612_ = register("hunger", new MobEffect(MobEffectCategory.HARMFUL, 5797459));
    /** weakness */
    public static final MobEffect f_19613_ = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 4738376).m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0D, AttributeModifier.Operation.ADDITION));
    /** poison */
    public static final MobEffect f_19614_ = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 8889187));
    /** wither */
    public static final MobEffect f_19615_ = register("wither", new MobEffect(MobEffectCategory.HARMFUL, 7561558));
    /** health_boost */
    public static final MobEffect f_19616_ = register("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 16284963));
    /** absorption */
    public static final MobEffect f_19617_ = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 2445989));
    /** saturation */
    public static final MobEffect f_19618_ = register("saturation", new MobEffect(MobEffectCategory.BENEFICIAL, 16262179));
    /** glowing */
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 9740385));
    /** levitation */
    public static final MobEffect f_19620_ = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 13565951));
    /** luck */
    public static final MobEffect f_19621_ = register("luck", new MobEffect(MobEffectCategory.BENEFICIAL, 5882118));
    /** unluck */
    public static final MobEffect f_19622_ = register("unluck", new MobEffect(MobEffectCategory.HARMFUL, 12624973));
    /** slow_falling */
    public static final MobEffect f_19591_ = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 15978425));
    /** conduit_power */
    public static final MobEffect f_19592_ = register("conduit_power", new MobEffect(MobEffectCategory.BENEFICIAL, 1950417));
    /** dolphins_grace */
    public static final MobEffect f_19593_ = register("dolphins_grace", new MobEffect(MobEffectCategory.BENEFICIAL, 8954814));
    /** bad_omen */
    public static final MobEffect f_19594_ = register("bad_omen", new MobEffect(MobEffectCategory.NEUTRAL, 745784));
    /** hero_of_the_village */
    public static final MobEffect f_19595_ = register("hero_of_the_village", new MobEffect(MobEffectCategory.BENEFICIAL, 4521796));
    /** darkness */
    public static final MobEffect f_216964_ = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 2696993));

    private static MobEffect register(String name, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }
}
