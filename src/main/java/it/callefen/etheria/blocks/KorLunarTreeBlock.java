/*
 * Bush-type block with a fixed 12 by 12 by 12 shape and properties supplied by its caller, linked
 * to the "kor_lunar_tree" entry of the "basics" chapter group.
 */
package it.callefen.etheria.blocks;

import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class KorLunarTreeBlock extends BushBlock implements IMageMiconEntryItem {
    /**
     * Sixteenths of a block: 2 to 14 across x and z, 0 to 12 in height, returned for every state.
     */
    protected static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 12, 14);

    public KorLunarTreeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public Chapter getChapter() {
        return MageMiconUtils.getChapter("basics", "kor_lunar_tree");
    }
}
