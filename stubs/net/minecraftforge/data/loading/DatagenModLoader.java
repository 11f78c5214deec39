// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.data.loading.DatagenModLoader (starts a data run: posts GatherDataEvent, then runs the generator).
package net.minecraftforge.data.loading;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraftforge.common.data.ExistingFileHelper;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.eventbus.api.IEventBus;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public class DatagenModLoader {

    private static boolean runningDataGen;

    /**
     * Posts a GatherDataEvent (client and server data) on the given mod bus, then runs every
     * provider the handlers added. The written files stay in the returned generator's memory.
     */
    public static DataGenerator runDatagen(IEventBus modBus, Path outputFolder,
                                           CompletableFuture<HolderLookup.Provider> lookupProvider) {
        DataGenerator generator = new DataGenerator(outputFolder);
        ExistingFileHelper helper = new ExistingFileHelper();
        CompletableFuture<HolderLookup.Provider> lookup =
                lookupProvider != null ? lookupProvider : CompletableFuture.completedFuture(null);
        runningDataGen = true;
        try {
            modBus.post(new GatherDataEvent(generator, helper, lookup, true, true));
            generator.run();
        } finally {
            runningDataGen = false;
        }
        return generator;
    }
}
