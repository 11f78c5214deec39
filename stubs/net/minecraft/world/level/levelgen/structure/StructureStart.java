// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.StructureStart (a structure placed at a chunk, with its bounding box).
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    /** The "no structure here" start: not valid, and asking its box throws IllegalStateException. */
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), null);

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;
    @Nullable
    private final BoundingBox boundingBox;
    private int references;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos, @Nullable BoundingBox boundingBox) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.boundingBox = boundingBox;
    }

    /** getBoundingBox */
    public BoundingBox m_73601_() {
        if (boundingBox == null) {
            throw new IllegalStateException("Unable to calculate boundingbox without pieces");
        }
        return boundingBox;
    }

    public boolean isValid() {
        return structure != null && boundingBox != null;
    }

    @Nullable
    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public int getReferences() {
        return references;
    }
}
