// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.SnowLayerBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * This stub has no melting, layer shapes or survival check, unlike the game.
 */
public class SnowLayerBlock extends Block {
    /** LAYERS */
    public static final IntegerProperty f_56581_ = BlockStateProperties.f_61417_;

    public SnowLayerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_56581_);
    }
}
