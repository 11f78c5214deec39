// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.NoiseColumn (one column of block states starting at a minimum y).
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }
}
