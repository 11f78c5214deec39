// Stand-in for Forge: net.minecraftforge.registries.MissingMappingsEvent.
package net.minecraftforge.registries;

public class MissingMappingsEvent {
}
