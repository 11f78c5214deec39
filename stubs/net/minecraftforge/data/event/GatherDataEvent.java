// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.data.event.GatherDataEvent (mod-bus event of a data run: mods add their providers to the generator).
package net.minecraftforge.data.event;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;

public class GatherDataEvent extends Event {

    private final DataGenerator generator;
    private final ExistingFileHelper existingFileHelper;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final boolean client;
    private final boolean server;

    public GatherDataEvent(DataGenerator generator, ExistingFileHelper existingFileHelper,
                           CompletableFuture<HolderLookup.Provider> lookupProvider,
                           boolean client, boolean server) {
        this.generator = generator;
        this.existingFileHelper = existingFileHelper;
        this.lookupProvider = lookupProvider;
        this.client = client;
        this.server = server;
    }

    public DataGenerator getGenerator() {
        return generator;
    }

    public ExistingFileHelper getExistingFileHelper() {
        return existingFileHelper;
    }

    public CompletableFuture<HolderLookup.Provider> getLookupProvider() {
        return lookupProvider;
    }

    public PackOutput getPackOutput() {
        return generator.getPackOutput();
    }

    /** Whether client data (models, blockstates, lang) is generated. */
    public boolean includeClient() {
        return client;
    }

    /** Whether server data (tags, recipes, loot) is generated. */
    public boolean includeServer() {
        return server;
    }
}
