// Stand-in for Minecraft 1.20.1 / Forge 47.x: net.minecraft.data.DataGenerator (runs the providers added to it; files kept in memory).
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataGenerator {

    private final Path rootOutputFolder;
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();
    private final Map<Path, byte[]> writtenFiles = new LinkedHashMap<>();

    public DataGenerator(Path rootOutputFolder) {
        this.rootOutputFolder = rootOutputFolder;
        this.packOutput = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput() {
        return packOutput;
    }

    /** Adds the provider to the run when {@code run} is true; returns it either way. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            providers.add(provider);
        }
        return provider;
    }

    public List<DataProvider> getProviders() {
        return Collections.unmodifiableList(providers);
    }

    /**
     * Runs every added provider in the order they were added, each one to the end, with an
     * output that keeps the written files in memory (see {@link #getWrittenFiles()}).
     */
    public void run() {
        CachedOutput output = CachedOutput.inMemory(writtenFiles);
        for (DataProvider provider : providers) {
            provider.m_213708_(output).join();
        }
    }
}
