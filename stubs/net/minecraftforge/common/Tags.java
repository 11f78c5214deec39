// Stand-in for Forge: net.minecraftforge.common.Tags.
package net.minecraftforge.common;

public class Tags {
}
