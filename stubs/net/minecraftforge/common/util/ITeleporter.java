// Stand-in for Forge: net.minecraftforge.common.util.ITeleporter.
package net.minecraftforge.common.util;

public class ITeleporter {
}
