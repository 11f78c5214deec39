/*
 * Stores a pedestal's item, progress, element and blocked/generated flags, along with animation
 * and overlay hooks, and saves and syncs them through one tag. Its per-tick method has an empty
 * body, so changes come only from callers using the setters. A nested event listener tells
 * RitualManager to break the ritual at a position when a pedestal block is broken on a server
 * level.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.client.gui.overlay.ItemOverlayComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.rituals.utils.RitualManager;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;

public class EtherPedestalTile extends BlockEntity implements IAnimatedTile, IOverlayProvider {
    AnimationController controller;
    public EtherPedestalTile(BlockEntityType<?> tileType, BlockPos pos, BlockState state) {
        super(tileType, pos, state);
        this.controller = new AnimationController(this);
        // randomId is an int from 1 to 59 stored as a float. It is drawn fresh for each instance
        // and never saved, so server and client copies can differ.
        randomId = new Random().nextInt(1,60);
    }
    public ItemStack itemStack = ItemStack.f_41583_;
    private float progress = 0.0f;
    /**
     * isBlocked and isGenerated are saved and loaded, and otherwise change only through their
     * setters.
     */
    private boolean isBlocked = false, isGenerated = false;

    public float randomId;
    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T t) {
        if(t instanceof EtherPedestalTile tile) {
        }
    }
    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        super.m_142466_(compound);
        itemStack = ItemStack.m_41712_((CompoundTag) compound.m_128423_("stack"));
        this.progress = compound.m_128457_("progress");
        // The element name is upper-cased before valueOf, so it must match an Element constant.
        // Saving writes it in upper case, so the round trip holds.
        this.element = Element.valueOf(compound.m_128461_("element").toUpperCase(Locale.ROOT));
        this.isBlocked = compound.m_128471_("isBlocked");
        this.isGenerated = compound.m_128471_("isGenerated");
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag compound) {
        super.m_183515_(compound);
        // The stack is written only when non-null; progress, element and both flags are always
        // written.
        if(itemStack != null){
            CompoundTag stack = new CompoundTag();
            itemStack.m_41739_(stack);
            compound.m_128365_("stack", stack);
        }
        compound.m_128350_("progress", this.progress);
        compound.m_128359_("element", this.element.toString().toUpperCase());
        compound.m_128379_("isBlocked", this.isBlocked);
        compound.m_128379_("isGenerated", this.isGenerated);
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket(){
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);
        // requireNonNull throws on a packet without a tag, unlike a plain load.
        m_142466_(Objects.requireNonNull(pkt.m_131708_()));
    }
    @Override
    @NotNull
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public AnimationController getController() {
        return controller;
    }
    public BlockEntity getAnimatedTile() {
        return this;
    }

    @Override
    public boolean shouldShowOverlay(Player player) {
        return true;
    }

    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        // The title is the block's name, and the item line is added only for a non-empty held
        // item.
        components.add(new TitleOverlayComponent(m_58900_().m_60734_().m_7705_()));
        if(!getItemStack().m_41619_()){
            components.add(new ItemOverlayComponent(getItemStack().m_41778_()));
        }
        return components;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    /**
     * animStart and endEffect are public and left out of the saved tag. A newly created tile
     * starts them at -1 and NONE, and clients never receive them through sync.
     */
    public float animStart = -1;
    public Element endEffect = Element.NONE;
    private Element element = Element.ETHER;

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isGenerated() {
        return isGenerated;
    }

    public void setGenerated(boolean generated) {
        isGenerated = generated;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }

    /**
     * Listens for block breaks on the Forge event bus. The block entity is looked up at the broken
     * position, and only a pedestal triggers anything.
     */
    @Mod.EventBusSubscriber
    public static class Events {
        @SubscribeEvent
        @SuppressWarnings("unused")
        public static void onBlockBreak(BlockEvent.BreakEvent event) {
            LevelAccessor level = event.getLevel();
            BlockPos pos = event.getPos();
            BlockEntity blockEntity = level.m_7702_(pos);
            if(!(blockEntity instanceof EtherPedestalTile)) return;
            // Ritual cleanup runs only when the event's level is a ServerLevel, so events from any
            // other level are ignored.
            if(level instanceof ServerLevel serverLevel) {
                RitualManager.breakRitual(serverLevel, event.getPos());
            }
        }
    }
}
