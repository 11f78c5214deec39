// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity (input, fuel and result slots 0, 1, 2; no smelting).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub holds just the slots, without the game's burn time and cooking progress.
 */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    protected final NonNullList<ItemStack> f_58310_ = NonNullList.m_122780_(3, ItemStack.f_41583_);

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected NonNullList<ItemStack> m_7086_() {
        return f_58310_;
    }
}
