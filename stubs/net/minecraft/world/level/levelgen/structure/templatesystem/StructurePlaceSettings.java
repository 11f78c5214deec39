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
    private BlockPos rotationPivot = BlockPos.f_121853_;
    private boolean ignoreEntities;
    @Nullable
    private BoundingBox boundingBox;
    @Nullable
    private RandomSource random;
    private final List<StructureProcessor> processors = new ArrayList<>();
    private boolean keepLiquids = true;
    private boolean finalizeEntities;

    public StructurePlaceSettings copy() {
        StructurePlaceSettings copy = new StructurePlaceSettings();
        copy.mirror = mirror;
        copy.rotation = rotation;
        copy.rotationPivot = rotationPivot;
        copy.ignoreEntities = ignoreEntities;
        copy.boundingBox = boundingBox;
        copy.random = random;
        copy.processors.addAll(processors);
        copy.keepLiquids = keepLiquids;
        copy.finalizeEntities = finalizeEntities;
        return copy;
    }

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

    public StructurePlaceSettings setRotationPivot(BlockPos pivot) {
        this.rotationPivot = pivot;
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        this.ignoreEntities = ignoreEntities;
        return this;
    }

    public StructurePlaceSettings setKeepLiquids(boolean keepLiquids) {
        this.keepLiquids = keepLiquids;
        return this;
    }

    public StructurePlaceSettings setFinalizeEntities(boolean finalizeEntities) {
        this.finalizeEntities = finalizeEntities;
        return this;
    }

    public StructurePlaceSettings addProcessor(StructureProcessor processor) {
        processors.add(processor);
        return this;
    }

    public StructurePlaceSettings popProcessor(StructureProcessor processor) {
        processors.remove(processor);
        return this;
    }

    public StructurePlaceSettings clearProcessors() {
        processors.clear();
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

    public boolean shouldKeepLiquids() {
        return keepLiquids;
    }

    public boolean shouldFinalizeEntities() {
        return finalizeEntities;
    }

    @Nullable
    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    /** The set random, else one seeded from the position (or unseeded without one). */
    public RandomSource getRandom(@Nullable BlockPos pos) {
        if (random != null) return random;
        return pos == null ? RandomSource.m_216327_() : RandomSource.m_216335_(pos.m_121878_());
    }
}
