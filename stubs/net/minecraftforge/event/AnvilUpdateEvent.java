// Stand-in for Forge: net.minecraftforge.event.AnvilUpdateEvent.
package net.minecraftforge.event;

public class AnvilUpdateEvent {
}
