// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.model.generators.ModelFile (a model named by its location).
package net.minecraftforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

public class ModelFile {

    protected final ResourceLocation location;

    protected ModelFile(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    protected boolean exists() {
        return true;
    }

    /** Throws IllegalStateException when the model does not exist. */
    public void assertExistence() {
        if (!exists()) {
            throw new IllegalStateException("Model at " + location + " does not exist");
        }
    }

    @Override
    public String toString() {
        return String.valueOf(location);
    }

    /** A model whose existence is never checked. */
    public static class UncheckedModelFile extends ModelFile {
        public UncheckedModelFile(ResourceLocation location) {
            super(location);
        }
    }

    /** A model that must exist, checked through an ExistingFileHelper. */
    public static class ExistingModelFile extends ModelFile {
        private final ExistingFileHelper existingHelper;

        public ExistingModelFile(ResourceLocation location, ExistingFileHelper existingHelper) {
            super(location);
            this.existingHelper = existingHelper;
        }

        @Override
        protected boolean exists() {
            return existingHelper == null || existingHelper.exists(location, "models", ".json");
        }
    }
}
