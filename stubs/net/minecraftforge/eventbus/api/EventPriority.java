// Stand-in for Forge: net.minecraftforge.eventbus.api.EventPriority.
package net.minecraftforge.eventbus.api;

public class EventPriority {
}
