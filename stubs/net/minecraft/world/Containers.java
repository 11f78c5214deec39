// Stand-in for Minecraft 1.20.1: net.minecraft.world.Containers (drops items into the level as item entities).
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** dropContents(level, pos, container) */
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), container.m_8020_(i));
        }
    }

    /** dropItemStack: spawns the stack (in pieces of 10..30) near x, y, z; the stack is emptied */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return;
        double size = 0.75;
        double px = Math.floor(x) + level.f_46441_.m_188500_() * size + 0.125;
        double py = Math.floor(y) + level.f_46441_.m_188500_() * size;
        double pz = Math.floor(z) + level.f_46441_.m_188500_() * size + 0.125;
        while (!stack.m_41619_()) {
            ItemEntity entity = new ItemEntity(level, px, py, pz, stack.m_41620_(level.f_46441_.m_188503_(21) + 10));
            entity.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.1, 0.2, (level.f_46441_.m_188500_() - 0.5) * 0.1);
            level.m_7967_(entity);
        }
    }
}
