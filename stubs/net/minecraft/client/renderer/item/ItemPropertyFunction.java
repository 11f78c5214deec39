// Stand-in for Minecraft 1.20.1: net.minecraft.client.renderer.item.ItemPropertyFunction.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface ItemPropertyFunction {
    /** call(stack, level, entity, seed). */
    float m_141951_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
