// Stand-in for Forge: net.minecraftforge.client.model.generators.ItemModelProvider.
package net.minecraftforge.client.model.generators;

public class ItemModelProvider {
}
