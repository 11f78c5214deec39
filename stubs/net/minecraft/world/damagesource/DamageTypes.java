// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageTypes (keys of the vanilla damage kinds, under minecraft:<name>).
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only some of vanilla's damage-type keys are declared here, while vanilla also has keys such as
 * cactus, lightning_bolt and fireball.
 */
public class DamageTypes {
    public static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("minecraft", "damage_type"));

    public static final ResourceKey<DamageType> f_268631_ = key("in_fire");
    public static final ResourceKey<DamageType> f_268468_ = key("on_fire");
    public static final ResourceKey<DamageType> f_268546_ = key("lava");
    public static final ResourceKey<DamageType> f_268722_ = key("hot_floor");
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268669_ = key("drown");
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    public static final ResourceKey<DamageType> f_268724_ = key("out_of_world");
    public static final ResourceKey<DamageType> f_268433_ = key("generic");
    public static final ResourceKey<DamageType> f_286979_ = key("generic_kill");
    public static final ResourceKey<DamageType> f_268515_ = key("magic");
    public static final ResourceKey<DamageType> f_268530_ = key("wither");
    public static final ResourceKey<DamageType> f_268444_ = key("freeze");
    public static final ResourceKey<DamageType> f_268493_ = key("indirect_magic");
    public static final ResourceKey<DamageType> f_268464_ = key("player_attack");
    public static final ResourceKey<DamageType> f_268739_ = key("mob_attack");
    public static final ResourceKey<DamageType> f_268714_ = key("arrow");
    public static final ResourceKey<DamageType> f_268566_ = key("trident");
    public static final ResourceKey<DamageType> f_268511_ = key("mob_projectile");
    public static final ResourceKey<DamageType> f_268679_ = key("thrown");
    public static final ResourceKey<DamageType> f_268565_ = key("explosion");
    public static final ResourceKey<DamageType> f_268448_ = key("player_explosion");
    public static final ResourceKey<DamageType> f_268641_ = key("sonic_boom");
    public static final ResourceKey<DamageType> f_268440_ = key("starve");
    public static final ResourceKey<DamageType> f_268482_ = key("fly_into_wall");

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(REGISTRY, new ResourceLocation("minecraft", name));
    }
}
