// Stand-in for Forge: net.minecraftforge.api.distmarker.Dist.
package net.minecraftforge.api.distmarker;

public class Dist {
}
