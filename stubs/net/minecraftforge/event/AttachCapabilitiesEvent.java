// Stand-in for Forge: net.minecraftforge.event.AttachCapabilitiesEvent.
package net.minecraftforge.event;

public class AttachCapabilitiesEvent<T> {
}
