// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.ServerLevelAccessor (a server-side accessor that knows its ServerLevel).
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    /** getLevel */
    ServerLevel m_6018_();

    /** addFreshEntityWithPassengers */
    default void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity passenger : entity.m_20197_()) m_47205_(passenger);
    }
}
