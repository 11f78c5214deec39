// Stand-in for Forge: net.minecraftforge.fml.ModList.
package net.minecraftforge.fml;

public class ModList {
}
