// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings (how a template is placed: rotation, mirror, clip box, processors, random).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    /**
     * This stub has no setter, so the pivot stays at the origin; vanilla offers setRotationPivot.
     */
    private BlockPos rotationPivot = BlockPos.f_121853_;
    /**
     * This stub never sets it, unlike vanilla's setIgnoreEntities, so entities are always placed.
     */
    private boolean ignoreEntities;
    @Nullable
    private BoundingBox boundingBox;
    @Nullable
    private RandomSource random;
    private final List<StructureProcessor> processors = new ArrayList<>();

    /** setMirror */
    public StructurePlaceSettings m_74377_(Mirror mirror) {
        this.mirror = mirror;
        return this;
    }

    /** setRotation */
    public StructurePlaceSettings m_74379_(Rotation rotation) {
        this.rotation = rotation;
        return this;
    }

    /** setBoundingBox: only blocks inside the box are placed */
    public StructurePlaceSettings m_74381_(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    /** setRandom */
    public StructurePlaceSettings m_230324_(@Nullable RandomSource random) {
        this.random = random;
        return this;
    }

    public List<StructureProcessor> getProcessors() {
        return processors;
    }

    public Mirror getMirror() {
        return mirror;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public BlockPos getRotationPivot() {
        return rotationPivot;
    }

    public boolean isIgnoreEntities() {
        return ignoreEntities;
    }

    @Nullable
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
