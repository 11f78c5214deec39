// Stand-in for Minecraft 1.20.1: net.minecraft.world.item.BlockItem (places its block on use; posts BlockEvent.EntityPlaceEvent like Forge).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
        // This map is filled when the item is built here, whereas the game fills it when the item
        // is registered.
        Item.f_41373_.put(block, this);
    }

    /** getBlock */
    public Block m_40614_() {
        return block;
    }

    @Override
    public String m_5524_() {
        return m_40614_().m_7705_();
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    /** place: sets the block for the placement context, shrinks the stack (not in creative) */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockState state = m_5965_(context);
        // Only survival is checked here, whereas the game's placement check also rejects a state
        // that entities block.
        if (state == null || !state.m_60710_(context.m_43725_(), context.m_8083_())) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        BlockState old = level.m_8055_(pos);
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        if (!level.f_46443_) {
            // This event is posted from inside place here, whereas Forge posts it around
            // ItemStack.useOn and restores block snapshots on cancel.
            BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(level, pos, level.m_8055_(pos), old, player);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                level.m_7731_(pos, old, 11);
                return InteractionResult.FAIL;
            }
        }
        BlockState placed = level.m_8055_(pos);
        if (!level.f_46443_) m_40582_(level, player, pos, stack);
        if (placed.m_60713_(block)) {
            block.m_6402_(level, pos, placed, player, stack);
        }
        if (player == null || !player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * updateCustomBlockEntityTag: merges the stack's BlockEntityTag (without id and x, y, z) into
     * the placed block entity's data and loads it.
     */
    public static boolean m_40582_(Level level, Player player, BlockPos pos, ItemStack stack) {
        // The game's op-only block entity check is skipped here.
        CompoundTag tag = stack.m_41737_("BlockEntityTag");
        if (tag == null) return false;
        BlockEntity be = level.m_7702_(pos);
        if (be == null) return false;
        CompoundTag before = be.m_187480_();
        CompoundTag merged = before.m_6426_();
        CompoundTag extra = tag.m_6426_();
        extra.m_128473_("x");
        extra.m_128473_("y");
        extra.m_128473_("z");
        extra.m_128473_("id");
        merged.m_128391_(extra);
        if (merged.equals(before)) return false;
        be.m_142466_(merged);
        be.m_6596_();
        return true;
    }

    /** getPlacementState */
    protected BlockState m_5965_(BlockPlaceContext context) {
        return block.m_5573_(context);
    }
}
