// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.TallGrassBlock (short grass, fern).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TallGrassBlock extends BushBlock {
    public TallGrassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
