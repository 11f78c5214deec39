// Stand-in for Forge: net.minecraftforge.client.model.generators.ModelFile.
package net.minecraftforge.client.model.generators;

public class ModelFile {
}
