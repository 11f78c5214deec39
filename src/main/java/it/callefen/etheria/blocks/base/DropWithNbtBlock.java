package it.callefen.etheria.blocks.base;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

import org.jetbrains.annotations.NotNull;

/**
 * Block whose tile data travels with its item. A non-creative player breaking it gets one of this
 * block carrying the tile's saved tag under "BlockEntityTag", which the block item loads back into
 * the tile when it is placed again. The drop is made in m_5707_, while the tile still exists, so
 * the loot drops (m_49635_) are empty; otherwise the block would drop twice.
 */
public class DropWithNbtBlock extends Block {

    public DropWithNbtBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.f_46443_ && !player.m_7500_()) {
            BlockEntity tile = level.m_7702_(pos);
            ItemStack drop = new ItemStack(this);
            if (tile != null) {
                CompoundTag tag = tile.m_187482_();
                drop.m_41784_().m_128365_("BlockEntityTag", tag);
            }
            m_49840_(level, pos, drop);
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    @NotNull
    public List<ItemStack> m_49635_(@NotNull BlockState state, LootParams.Builder builder) {
        return List.of();
    }
}
