/*
 * Block entity that keeps one ItemStack in a tag entry named "stack". m_183515_ writes the entry
 * and m_142466_ reads it back, while m_5995_ and the update packet both go through m_183515_, so
 * saved data and client sync share one format. The block entity type is passed in by the caller
 * rather than fixed here.
 */
package it.callefen.etheria.tiles;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class SealPedestalTile extends BlockEntity {

    /**
     * Public, and also reachable through getItemStack and setItemStack; either path can store
     * null, and then m_183515_ writes no "stack" entry.
     */
    public ItemStack itemStack = ItemStack.f_41583_;
    public SealPedestalTile(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Ticker with an empty body; the level, position, state and block entity passed in are all
     * ignored.
     */
    public static <T extends BlockEntity> void tick(Level pLevel, BlockPos pPos, BlockState pState, T pBlockEntity) {}

    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        super.m_142466_(compound);
        this.itemStack = ItemStack.m_41712_((CompoundTag) compound.m_128423_("stack"));
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag compound) {
        super.m_183515_(compound);

        if(itemStack != null) {
            final var stack = new CompoundTag();
            itemStack.m_41739_(stack);
            compound.m_128365_("stack", stack);
        }
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);
        // requireNonNull turns a packet without a tag into a NullPointerException before m_142466_
        // runs.
        this.m_142466_(Objects.requireNonNull(pkt.m_131708_()));
    }

    @Override
    public @NotNull CompoundTag m_5995_() {
        final var tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    @Override
    public Packet m_58483_() {
        return (Packet) getUpdatePacket();
    }
}
