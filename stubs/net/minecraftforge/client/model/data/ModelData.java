// Stand-in for Forge: net.minecraftforge.client.model.data.ModelData.
package net.minecraftforge.client.model.data;

public class ModelData {
}
