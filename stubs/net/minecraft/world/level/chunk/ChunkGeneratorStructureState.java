// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.chunk.ChunkGeneratorStructureState (what structure placement reads of a generator: the level seed).
package net.minecraft.world.level.chunk;

public class ChunkGeneratorStructureState {
    private final long levelSeed;

    public ChunkGeneratorStructureState(long levelSeed) {
        this.levelSeed = levelSeed;
    }

    public long getLevelSeed() {
        return levelSeed;
    }
}
