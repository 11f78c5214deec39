/*
 * Block entity that holds one ItemStack in the stack field and keeps it in a tag entry named
 * "stack". m_183515_ writes that entry, m_5995_ and the packet from getUpdatePacket both go
 * through it, and m_142466_ and onDataPacket read it back, so saved data and client sync share one
 * format. It also adds a title component and, when a stack is held, an item component to the
 * overlay list it is given, and reports the ETHER element.
 */
package it.callefen.etheria.tiles;

import it.callefen.etheria.client.gui.overlay.ItemOverlayComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.TileRegistry;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class RunicPedestalTile extends BlockEntity implements IOverlayProvider {
    /**
     * Starts as ItemStack.f_41583_ rather than null, but setStack can still store any value, null
     * included.
     */
    private ItemStack stack = ItemStack.f_41583_;

    public RunicPedestalTile(BlockPos pos, BlockState state) {
        super(TileRegistry.RUNIC_PEDESTAL.get(), pos, state);
    }

    /**
     * Lets the superclass read its own data first, then rebuilds the held stack from the "stack"
     * entry that m_183515_ writes.
     */
    @Override
    public void m_142466_(CompoundTag compound) {
        super.m_142466_(compound);

        this.stack = ItemStack.m_41712_((CompoundTag) compound.m_128423_("stack"));
    }

    /**
     * Override this method if you'd also pass other custom data!
     */
    @Override
    protected void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);

        // A null stack writes no "stack" entry at all.
        if(stack != null) {
            final var stackTag = new CompoundTag();
            stack.m_41739_(stackTag);
            compound.m_128365_("stack", stackTag);
        }
    }

    /**
     * Returns a fresh tag holding only what m_183515_ writes, so the client gets the same "stack"
     * entry as the saved data.
     */
    @Override
    public @NotNull CompoundTag m_5995_() {
        final var tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Applies the received tag through m_142466_; requireNonNull throws NullPointerException if
     * the packet carries no tag.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);
        this.m_142466_(Objects.requireNonNull(pkt.m_131708_()));
    }

    @Override
    public boolean shouldShowOverlay(Player player) {
        return true;
    }

    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        components.add(new TitleOverlayComponent(
                m_58900_().m_60734_().m_7705_()
        ));

        // The title component is always added first; the item component follows only when m_41619_
        // is false for the held stack.
        if(!getStack().m_41619_())
            components.add(new ItemOverlayComponent(
                    getStack().m_41778_()
            ));

        return components;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    public ItemStack getStack() {
        return stack;
    }

    public void setStack(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public Packet m_58483_() {
        return (Packet) getUpdatePacket();
    }
}
