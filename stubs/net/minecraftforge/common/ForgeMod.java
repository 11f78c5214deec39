// Stand-in for Forge: net.minecraftforge.common.ForgeMod.
package net.minecraftforge.common;

public class ForgeMod {
}
