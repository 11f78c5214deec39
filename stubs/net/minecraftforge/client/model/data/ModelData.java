// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.model.data.ModelData (extra data for a model; always empty here).
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() { }
}
