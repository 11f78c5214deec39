// Stand-in for Forge: net.minecraftforge.fml.loading.FMLEnvironment.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
