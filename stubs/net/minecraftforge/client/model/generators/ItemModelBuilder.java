// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.model.generators.ItemModelBuilder (parent, textures and overrides of one item model).
package net.minecraftforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.data.ExistingFileHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemModelBuilder extends ModelFile {

    protected final ExistingFileHelper existingFileHelper;
    protected ModelFile parent;
    /** Texture variable to texture location text, e.g. layer0 to etheria:item/ether_shard. */
    protected final Map<String, String> textures = new LinkedHashMap<>();
    protected final List<OverrideBuilder> overrides = new ArrayList<>();

    public ItemModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper) {
        super(outputLocation);
        this.existingFileHelper = existingFileHelper;
    }

    /**
     * Unlike Forge's parent(), this neither rejects null nor calls assertExistence on the parent.
     */
    public ItemModelBuilder parent(ModelFile parent) {
        this.parent = parent;
        return this;
    }

    /**
     * This stub does not check that the texture exists, whereas Forge fails when the existing file
     * helper does not know the texture.
     */
    public ItemModelBuilder texture(String key, ResourceLocation texture) {
        textures.put(key, texture.toString());
        return this;
    }

    /** Starts a new override, written after the ones already added. */
    public OverrideBuilder override() {
        OverrideBuilder override = new OverrideBuilder();
        overrides.add(override);
        return override;
    }

    public ModelFile getParent() {
        return parent;
    }

    public Map<String, String> getTextures() {
        return Collections.unmodifiableMap(textures);
    }

    /**
     * Only parent, textures and overrides are written; Forge's model JSON can also hold elements,
     * display transforms and other settings.
     */
    public JsonObject toJson() {
        JsonObject root = new JsonObject();
        if (parent != null) {
            root.addProperty("parent", parent.getLocation().toString());
        }
        if (!textures.isEmpty()) {
            JsonObject texturesJson = new JsonObject();
            textures.forEach(texturesJson::addProperty);
            root.add("textures", texturesJson);
        }
        if (!overrides.isEmpty()) {
            JsonArray overridesJson = new JsonArray();
            for (OverrideBuilder override : overrides) {
                overridesJson.add(override.toJson());
            }
            root.add("overrides", overridesJson);
        }
        return root;
    }

    /** One override: predicates and the model used when they all match. */
    public class OverrideBuilder {
        private final Map<ResourceLocation, Float> predicates = new LinkedHashMap<>();
        private ModelFile model;

        public OverrideBuilder model(ModelFile model) {
            this.model = model;
            model.assertExistence();
            return this;
        }

        public OverrideBuilder predicate(ResourceLocation key, float value) {
            predicates.put(key, value);
            return this;
        }

        public ItemModelBuilder end() {
            return ItemModelBuilder.this;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            JsonObject predicatesJson = new JsonObject();
            predicates.forEach((key, value) -> predicatesJson.addProperty(key.toString(), value));
            json.add("predicate", predicatesJson);
            if (model != null) {
                json.addProperty("model", model.getLocation().toString());
            }
            return json;
        }
    }
}
