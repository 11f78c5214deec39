// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.event.IModBusEvent (marks events fired on a mod's own bus).
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
