// Stand-in for Forge: net.minecraftforge.fml.common.Mod.
package net.minecraftforge.fml.common;

public @interface Mod {
}
