// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.model.generators.ItemModelProvider (item models kept by location, written as JSON on run).
package net.minecraftforge.client.model.generators;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class ItemModelProvider implements DataProvider {

    public static final String ITEM_FOLDER = "item";

    protected final PackOutput output;
    protected final String modid;
    protected final ExistingFileHelper existingFileHelper;
    /** Models made by the last run, by model location (e.g. etheria:item/ether_shard). */
    protected final Map<ResourceLocation, ItemModelBuilder> generatedModels = new LinkedHashMap<>();

    public ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.existingFileHelper = existingFileHelper;
    }

    /** Subclasses build their models here. */
    protected void registerModels() {
    }

    /**
     * The builder for a model, created on first use: a name without namespace belongs to this
     * mod, and a path without a folder goes under item/.
     */
    public ItemModelBuilder getBuilder(String path) {
        ResourceLocation location = outputLocation(path);
        return generatedModels.computeIfAbsent(location, key -> {
            if (existingFileHelper != null) {
                existingFileHelper.trackGenerated(key, "models", ".json");
            }
            return new ItemModelBuilder(key, existingFileHelper);
        });
    }

    public ItemModelBuilder withExistingParent(String name, String parent) {
        return withExistingParent(name, mcLoc(parent));
    }

    public ItemModelBuilder withExistingParent(String name, ResourceLocation parent) {
        return getBuilder(name).parent(new ModelFile.UncheckedModelFile(parent));
    }

    /** A model that must exist: generated earlier in this run or shipped in the resources. */
    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation path) {
        ModelFile.ExistingModelFile file = new ModelFile.ExistingModelFile(path, existingFileHelper);
        if (!generatedModels.containsKey(path)) {
            file.assertExistence();
        }
        return file;
    }

    /** A location in the minecraft namespace unless the text names its own namespace. */
    public ResourceLocation mcLoc(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", name)
                : new ResourceLocation(name.substring(0, colon), name.substring(colon + 1));
    }

    private ResourceLocation outputLocation(String path) {
        int colon = path.indexOf(':');
        String namespace = colon < 0 ? modid : path.substring(0, colon);
        String modelPath = colon < 0 ? path : path.substring(colon + 1);
        if (!modelPath.contains("/")) {
            modelPath = ITEM_FOLDER + "/" + modelPath;
        }
        return new ResourceLocation(namespace, modelPath);
    }

    /** run: rebuilds the models and writes each to assets/<namespace>/models/<path>.json. */
    @Override
    public CompletableFuture<?> m_213708_(CachedOutput cache) {
        generatedModels.clear();
        registerModels();
        CompletableFuture<?>[] writes = new CompletableFuture<?>[generatedModels.size()];
        int i = 0;
        for (ItemModelBuilder model : generatedModels.values()) {
            ResourceLocation location = model.getLocation();
            Path path = output.m_245114_().resolve("assets").resolve(location.m_135827_())
                    .resolve("models").resolve(location.m_135815_() + ".json");
            writes[i++] = DataProvider.saveStable(cache, model.toJson(), path);
        }
        return CompletableFuture.allOf(writes);
    }

    /** Models made by the last run, by model location. */
    public Map<ResourceLocation, ItemModelBuilder> getGeneratedModels() {
        return Collections.unmodifiableMap(generatedModels);
    }
}
