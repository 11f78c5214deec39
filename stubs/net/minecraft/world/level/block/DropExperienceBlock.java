// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.DropExperienceBlock (ores that drop experience when broken).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DropExperienceBlock extends Block {
    private final int minXp;
    private final int maxXp;

    public DropExperienceBlock(BlockBehaviour.Properties properties) {
        this(properties, 0, 0);
    }

    public DropExperienceBlock(BlockBehaviour.Properties properties, int minXp, int maxXp) {
        super(properties);
        this.minXp = minXp;
        this.maxXp = maxXp;
    }

    @Override
    public void m_213646_(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
        // The stored range is never read in this stub, so breaking drops no experience, unlike the
        // game.
        super.m_213646_(state, level, pos, tool, dropExperience);
    }
}
