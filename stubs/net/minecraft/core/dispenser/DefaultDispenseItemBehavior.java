// Stand-in for Minecraft 1.20.1: net.minecraft.core.dispenser.DefaultDispenseItemBehavior (throws a stack out as an item entity).
package net.minecraft.core.dispenser;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DefaultDispenseItemBehavior {
    /** spawnItem: an item entity at the position moving along the direction (speed 1..6, more is faster) */
    public static void m_123378_(Level level, ItemStack stack, int speed, Direction direction, Position position) {
        double x = position.m_7096_();
        double y = position.m_7098_();
        double z = position.m_7094_();
        if (direction.m_122434_() == Direction.Axis.Y) y -= 0.125;
        else y -= 0.15625;
        ItemEntity entity = new ItemEntity(level, x, y, z, stack);
        double v = level.f_46441_.m_188500_() * 0.1 + 0.2;
        double spread = 0.0172275 * speed;
        entity.m_20334_(direction.m_122429_() * v + level.f_46441_.m_188583_() * spread,
                0.2 + level.f_46441_.m_188583_() * spread,
                direction.m_122431_() * v + level.f_46441_.m_188583_() * spread);
        level.m_7967_(entity);
    }
}
