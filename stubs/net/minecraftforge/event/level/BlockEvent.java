// Stand-in for Forge: net.minecraftforge.event.level.BlockEvent.
package net.minecraftforge.event.level;

public class BlockEvent {
}
