/*
 * A block built from caller-supplied properties whose only change is that getLightEmission returns
 * 0 for every state and position.
 */
package it.callefen.etheria.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class EnigmaBlackstoneBlock extends Block {
    public EnigmaBlackstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public int getLightEmission(BlockState pState, BlockGetter pLevel, BlockPos pPos) {
        return 0;
    }
}
