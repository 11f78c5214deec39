// Stand-in for Forge: net.minecraftforge.client.model.generators.ItemModelBuilder.
package net.minecraftforge.client.model.generators;

public class ItemModelBuilder {
}
