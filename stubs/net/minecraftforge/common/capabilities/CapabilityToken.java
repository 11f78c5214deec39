// Stand-in for Forge: net.minecraftforge.common.capabilities.CapabilityToken.
package net.minecraftforge.common.capabilities;

public class CapabilityToken<T> {
}
