// Stand-in for Forge: net.minecraftforge.client.extensions.common.IClientItemExtensions.
package net.minecraftforge.client.extensions.common;

public class IClientItemExtensions {
}
