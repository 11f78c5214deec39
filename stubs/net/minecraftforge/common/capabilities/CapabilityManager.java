// Stand-in for Forge: net.minecraftforge.common.capabilities.CapabilityManager.
package net.minecraftforge.common.capabilities;

public class CapabilityManager {
}
