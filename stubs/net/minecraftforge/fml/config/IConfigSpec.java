// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.config.IConfigSpec (a config layout that ModConfig loads and saves).
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Reads values from the file (missing values keep their defaults) and marks the spec loaded. */
    void load(Path file);

    /** Writes the current values to the file the spec was loaded from (no-op when not loaded). */
    void save();

    boolean isLoaded();
}
