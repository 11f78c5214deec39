// Stand-in for Forge: net.minecraftforge.event.level.ChunkEvent.
package net.minecraftforge.event.level;

public class ChunkEvent {
}
