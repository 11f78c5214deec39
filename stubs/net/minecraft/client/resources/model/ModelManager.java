// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.model.ModelManager (baked models by id; nothing is baked, so every id gives the plain missing model).
package net.minecraft.client.resources.model;

public class ModelManager {
    private final BakedModel missingModel = new BakedModel() { };

    /** The model for an id (always the missing model here). */
    public BakedModel m_119422_(ModelResourceLocation id) { return missingModel; }

    /** The model shown for anything without one. */
    public BakedModel m_119409_() { return missingModel; }
}
