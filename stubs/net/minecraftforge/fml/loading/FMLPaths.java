// Stand-in for Forge: net.minecraftforge.fml.loading.FMLPaths.
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
