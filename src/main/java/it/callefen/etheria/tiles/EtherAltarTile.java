/*
 * Runs an altar that holds one item stack and a RitualManager. Each tick advances the animation
 * controller. When f_46443_ is false and the stack is not empty, it sends a particle packet every
 * 5th tick. It then initialises the manager with the server level and position when needed, ticks
 * it with the altar's counter and increments the counter. The reported element comes from the
 * current ritual. The stack, element and manager state go through the tag methods, and the client
 * applies update packets by loading them. It also supplies an overlay title and a cached ritual
 * component.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.client.gui.overlay.RitualOverlayComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.rituals.utils.RitualManager;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class EtherAltarTile extends BlockEntity implements IAnimatedTile, IOverlayProvider {

    private final AnimationController controller = new AnimationController(this);

    private RitualManager ritualManager;

    private Element element = Element.ETHER;

    /**
     * Not saved, so it restarts at 0 after a reload; it is passed to the ritual manager as its
     * clock.
     */
    private int tickCount;

    public Element endEffect = Element.NONE;

    public float animStart = -1f;

    /**
     * Created on first use and then reused, so overlay refreshes keep the same component object.
     */
    private RitualOverlayComponent ritualComponent;

    private ItemStack stack = ItemStack.f_41583_;

    public EtherAltarTile(BlockEntityType<?> blockEntityType, BlockPos pos, BlockState state) {
        super(blockEntityType, pos, state);

        this.ritualManager = new RitualManager();
    }

    @Override
    public void m_142466_(CompoundTag pTag) {
        super.m_142466_(pTag);

        this.stack = ItemStack.m_41712_((CompoundTag) pTag.m_128423_("stack"));

        // The manager is initialised only when the level is a ServerLevel, and before its data is
        // deserialized; on the client it only receives the data.
        if (this.f_58857_ != null && this.f_58857_ instanceof ServerLevel serverLevel) {
            this.ritualManager.init(serverLevel, this.m_58899_());
        }

        // Read back from the lowercase name that the save method writes.
        this.element = Element.ofString(pTag.m_128461_("etheria$element"));

        this.ritualManager.deserializeNBT(pTag.m_128469_("ritualManager"));
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag pTag) {
        super.m_183515_(pTag);

        // A null stack writes no "stack" entry.
        if (this.stack != null) {
            CompoundTag itemStack = new CompoundTag();
            this.stack.m_41739_(itemStack);

            pTag.m_128365_("stack", itemStack);
        }

        pTag.m_128359_("etheria$element", this.element.name().toLowerCase(Locale.ROOT));
        pTag.m_128365_("ritualManager", this.ritualManager.serializeNBT());
    }

    @Override
    @NotNull
    public CompoundTag m_5995_() {
        // Starts from an empty tag and fills it with everything the save method writes, so clients
        // receive the stack, element and ritual state.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);

        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);

        // Loading the packet's tag replaces the client's fields, including ritual manager state,
        // with the server's copy.
        this.m_142466_(pkt.m_131708_());
    }

    /**
     * Generic so it fits any ticker; entities that are not altars are ignored.
     */
    public static <T extends BlockEntity> void tick(Level level, BlockPos blockPos, BlockState blockState, T t) {
        if (t instanceof EtherAltarTile tile) {
            tile.controller.tick();

            // The server sends particles every 5th tick to the players tracking the chunk, and only
            // while a stack is held.
            if (!level.f_46443_ && tile.getTickCount() % 5 == 0 && !tile.getStack().m_41619_()) {
                // Colour follows getElement(), size is the random value divided by 4 but never
                // below 0.1, and the particle starts at a random x/z inside the block, 0.7 up.
                // Vertical speed is 0.02 * (0.9 - 0.7) / 2 = 0.002.
                Networking.sendTrackingChunk(level.m_46745_(blockPos), new ParticleSpawnerPacket(new GlowingParticleData(
                        ElementsUtils.getRandomColorByElement(tile.getElement()).getRGB(),
                        Math.max(0.1f, level.f_46441_.m_188501_() / 4f),
                        20 + level.f_46441_.m_216339_(3, 30),
                        0.1f,
                        1f),
                        tile.m_58899_().m_123341_() + level.f_46441_.m_188501_(), tile.m_58899_().m_123342_() + 0.7, tile.m_58899_().m_123343_() + level.f_46441_.m_188501_(),
                        0, 0.02f * ((tile.m_58899_().m_123342_() + 0.9) - (tile.m_58899_().m_123342_() + 0.7)) / 2f, 0));
            }

            // With no manager the method returns before the counter increments, so the particle
            // check sees the same count on every tick.
            if (tile.getRitualManager() == null) return;

            // Initialisation happens lazily on the first server tick where the manager has no
            // altar position yet.
            if (tile.getRitualManager().getAltarPos() == null && level instanceof ServerLevel serverLevel) {
                tile.getRitualManager().init(serverLevel, blockPos);
            }

            tile.getRitualManager().tick(level, blockPos, tile.getTickCount());

            tile.setTickCount(tile.getTickCount() + 1);
        }
    }

    @Override
    public AnimationController getController() {
        return this.controller;
    }

    public BlockEntity getAnimatedTile() {
        return this;
    }

    @Override
    public boolean shouldShowOverlay(Player player) {
        // The overlay is offered to every player.
        return true;
    }

    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        components.add(new TitleOverlayComponent(this.m_58900_().m_60734_().m_7705_()));

        if (this.getRitualManager() != null) {
            if (this.ritualComponent == null) {
                this.ritualComponent = new RitualOverlayComponent(this.m_58899_());
            }

            components.add(this.ritualComponent);
        }

        return components;
    }

    @Override
    public Element getElement() {
        // An enigma ritual reports ENIGMA, any other ritual reports the manager's element, and no
        // ritual reports ETHER.
        if (this.getRitualManager().getRitual() != null) {
            if (this.getRitualManager().getRitual().isEnigma()) {
                return Element.ENIGMA;
            }

            return this.getRitualManager().getElement();
        }

        return Element.ETHER;
    }

    public RitualManager getRitualManager() {
        return this.ritualManager;
    }

    public void setRitualManager(RitualManager ritualManager) {
        this.ritualManager = ritualManager;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public ItemStack getStack() {
        return this.stack;
    }

    public void setStack(ItemStack stack) {
        this.stack = stack;
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
