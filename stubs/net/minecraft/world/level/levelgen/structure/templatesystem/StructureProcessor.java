// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor (changes template blocks as they are placed).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {
    /**
     * The block to place instead of relativeBlockInfo (its position already moved into the world),
     * or null to place nothing. blockInfo is the block as stored in the template.
     */
    @Nullable
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
                                                            StructureTemplate.StructureBlockInfo blockInfo,
                                                            StructureTemplate.StructureBlockInfo relativeBlockInfo,
                                                            StructurePlaceSettings settings) {
        return relativeBlockInfo;
    }

    /** getType: the registered type whose codec writes this processor */
    protected StructureProcessorType<?> m_6953_() {
        return null;
    }
}
