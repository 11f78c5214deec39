package it.callefen.etheria;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.TestInstanceFactoryContext;
import org.junit.jupiter.api.extension.TestInstancePreConstructCallback;

/**
 * Every test class and test (before its instance is made) starts on a fresh world: the player data an earlier test's server saved
 * (the host keeps it in the game folder's playerdata) is removed. Registered for all tests through
 * junit-platform.properties.
 */
public class FreshWorld implements BeforeAllCallback, TestInstancePreConstructCallback {
    @Override
    public void beforeAll(ExtensionContext context) throws IOException {
        clear();
    }

    @Override
    public void preConstructTestInstance(TestInstanceFactoryContext factoryContext, ExtensionContext context) throws IOException {
        clear();
    }

    private static void clear() throws IOException {
        Path dir = FMLPaths.GAMEDIR.get().resolve("playerdata");
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.toList()) Files.delete(f);
        }
    }
}
