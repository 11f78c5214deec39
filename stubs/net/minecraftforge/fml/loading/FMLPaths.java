// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.loading.FMLPaths (game folders under the game dir).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The game dir is the system property {@code etheria.gameDir} when set, else the working
 * directory; it is read on every get(), so a test can point it elsewhere at any time.
 * Folders are created on get().
 */
public enum FMLPaths {
    GAMEDIR(""),
    MODSDIR("mods"),
    CONFIGDIR("config"),
    FMLCONFIG("config/fml.toml");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path root = Paths.get(System.getProperty("etheria.gameDir", ".")).toAbsolutePath().normalize();
        Path p = relative.isEmpty() ? root : root.resolve(relative);
        if (this != FMLCONFIG) {
            try {
                Files.createDirectories(p);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }
}
