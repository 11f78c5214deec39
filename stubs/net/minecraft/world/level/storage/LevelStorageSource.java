// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.storage.LevelStorageSource (the world folder's level data; only the world-gen settings read).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Dynamic;

public class LevelStorageSource {

    /**
     * Reads the world generation settings from the level data of a world's level.dat: the
     * "WorldGenSettings" entry (with its "dimensions"), or the level data itself if it has none.
     */
    public static <T> Dynamic<T> readWorldGenSettings(Dynamic<T> levelData) {
        Dynamic<T> worldGenSettings = levelData.get("WorldGenSettings").result().orElse(levelData);
        return worldGenSettings;
    }
}
