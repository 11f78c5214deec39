// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.WorldGenLevel (a level that world generation writes into: the server level or a WorldGenRegion).
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public interface WorldGenLevel extends ServerLevelAccessor {
    /** getSeed */
    default long m_7328_() {
        return 0L;
    }

    /** registryAccess: the registries of the level being generated */
    default RegistryAccess m_9598_() {
        return m_6018_().m_9598_();
    }
}
