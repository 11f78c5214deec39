// Stand-in for Minecraft 1.20.1: net.minecraft.world.entity.MobType (creature groups such as undead).
package net.minecraft.world.entity;

public class MobType {
    /** undefined */
    public static final MobType f_21640_ = new MobType();
    /** water */
    public static final MobType f_21644_ = new MobType();
}
