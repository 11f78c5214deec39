// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.entity.BaseContainerBlockEntity (a block entity with item slots).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** getItems: the slot list */
    protected abstract NonNullList<ItemStack> m_7086_();

    @Override
    public int m_6643_() {
        return m_7086_().size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // An out-of-range slot yields the empty stack in this stub, where the game's list lookup
        // throws.
        return slot >= 0 && slot < m_7086_().size() ? m_7086_().get(slot) : ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        m_7086_().set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < m_7086_().size(); i++) m_7086_().set(i, ItemStack.f_41583_);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        // This stub reads and saves no lock key or custom name, unlike the game.
        super.m_142466_(tag);
        for (int i = 0; i < m_7086_().size(); i++) m_7086_().set(i, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, m_7086_());
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, m_7086_());
    }
}
