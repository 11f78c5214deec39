// Stand-in for Forge: net.minecraftforge.event.level.ChunkWatchEvent.
package net.minecraftforge.event.level;

public class ChunkWatchEvent {
}
