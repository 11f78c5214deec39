/*
 * Links item containers across a dimension: a translator in SEND mode pushes items from the
 * container beneath it into the containers beneath RECEIVE-mode translators whose bound item
 * matches its own. A static per-dimension set of loaded translator positions is how senders find
 * receivers. The server adds a position on load and drops it on removal or chunk unload, and
 * receiver lookups also prune stale entries. The server tick drives sending through
 * findLinkedReceivers, trySendFromSlot and receiveItem, while the client tick only eases a flip
 * value toward the current mode. The bound item is saved to NBT and sent in update packets so
 * clients see it.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.blocks.EtherTranslatorBlock;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

public class EtherTranslatorTile extends BlockEntity implements IAnimatedTile {

    /**
     * Keyed by dimension; the values are concurrent key sets, so findLinkedReceivers can remove
     * stale positions while iterating over the same set.
     */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> LOADED_TRANSLATORS = new ConcurrentHashMap<>();

    private final AnimationController controller = new AnimationController(this);
    /**
     * Kept at a count of one and compared by item and tags; empty means unlinked, which stops both
     * sending and being matched as a receiver.
     */
    private ItemStack boundItem = ItemStack.f_41583_;

    private float prevFlipProgress = 0f;
    /**
     * 0 stands for SEND and 1 for RECEIVE; the previous value is kept alongside so both ends of
     * the last client step are available through the getters.
     */
    private float flipProgress     = 0f;
    public EtherTranslatorTile(BlockPos pos, BlockState state) {
        super(TileRegistry.TRANSLATOR.get(), pos, state);
        // Starts at the mode's end value so a new tile shows no flip; a state without the MODE
        // property counts as SEND, as in getMode.
        float initial = (state.m_61138_(EtherTranslatorBlock.MODE) && state.m_61143_(EtherTranslatorBlock.MODE) == EtherTranslatorBlock.TranslatorMode.RECEIVE) ? 1f : 0f;
        this.prevFlipProgress = initial;
        this.flipProgress     = initial;
    }

    public EtherTranslatorBlock.TranslatorMode getMode() {
        BlockState state = m_58900_();
        return state.m_61138_(EtherTranslatorBlock.MODE) ? state.m_61143_(EtherTranslatorBlock.MODE) : EtherTranslatorBlock.TranslatorMode.SEND;
    }

    public void setBoundItem(ItemStack stack) {
        // Null or empty clears the link; anything else is stored with a count of one.
        this.boundItem = (stack == null || stack.m_41619_()) ? ItemStack.f_41583_ : stack.m_255036_(1);
        m_6596_();
        // On the server, a block update with flag 3 sends the new bound item to clients through
        // the update packet.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            BlockState state = m_58900_();
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null) {
            if (f_58857_.f_46443_) {
                // Client tiles snap to the mode on load, so a chunk coming into view shows the
                // final orientation instead of flipping.
                float target = (getMode() == EtherTranslatorBlock.TranslatorMode.RECEIVE) ? 1f : 0f;
                this.prevFlipProgress = target;
                this.flipProgress     = target;
            } else {
                // Only server tiles register; the position is converted before it is stored so the
                // set entry cannot change afterwards.
                LOADED_TRANSLATORS.computeIfAbsent(f_58857_.m_46472_(), k -> ConcurrentHashMap.newKeySet())
                        .add(f_58858_.m_7949_());
            }
        }
    }

    @Override
    public void m_7651_() {
        // Removal and chunk unload both drop the position, so senders stop finding this
        // translator.
        unregisterFromNetwork();
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        unregisterFromNetwork();
        super.onChunkUnloaded();
    }

    private void unregisterFromNetwork() {
        if (f_58857_ != null && !f_58857_.f_46443_) {
            Set<BlockPos> set = LOADED_TRANSLATORS.get(f_58857_.m_46472_());
            if (set != null) set.remove(f_58858_);
        }
    }

    private List<EtherTranslatorTile> findLinkedReceivers() {
        List<EtherTranslatorTile> result = new ArrayList<>();
        // An unbound sender links to nothing and gets an empty list, never null.
        if (f_58857_ == null || boundItem.m_41619_()) return result;

        Set<BlockPos> positions = LOADED_TRANSLATORS.get(f_58857_.m_46472_());
        if (positions == null || positions.isEmpty()) return result;

        for (BlockPos otherPos : positions) {
            if (otherPos.equals(f_58858_)) continue;
            // Positions in chunks that are not loaded are skipped but kept in the set.
            if (!f_58857_.m_46749_(otherPos)) continue;

            BlockEntity be = f_58857_.m_7702_(otherPos);

            // Stale entries are dropped from the shared registry
            if (!(be instanceof EtherTranslatorTile other) || other.m_58901_()) {
                positions.remove(otherPos);
                continue;
            }

            // The bound items only name the channel: the items actually moved can be anything in
            // the sender's container.
            if (other.getMode() == EtherTranslatorBlock.TranslatorMode.RECEIVE
                    && !other.boundItem.m_41619_()
                    && ItemStack.m_150942_(boundItem, other.boundItem)) {
                result.add(other);
            }
        }

        return result;
    }

    /**
     * Shared ticker for both sides: the client only animates, and the server checks the attachment
     * and sends.
     */
    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T blockEntity) {
        if (!(blockEntity instanceof EtherTranslatorTile tile)) return;

        tile.controller.tick();

        if (level.f_46443_) {
            tile.prevFlipProgress = tile.flipProgress;
            float target = (tile.getMode() == EtherTranslatorBlock.TranslatorMode.RECEIVE) ? 1f : 0f;
            // Closes a quarter of the remaining gap each tick (from 0 toward 1: 0.25, 0.4375,
            // 0.578…), then snaps to the target once within 0.005 so it settles exactly.
            tile.flipProgress += (target - tile.flipProgress) * 0.25f;
            if (Math.abs(target - tile.flipProgress) < 0.005f) tile.flipProgress = target;
            return;
        }


        // Nothing runs on the server unless the area within 6 blocks is loaded, so the check below
        // cannot break the translator over an unloaded block.
        if (!level.isAreaLoaded(pos, 6)) return;

        BlockEntity attachedBlock = level.m_7702_(pos.m_7495_());

        // Without a container underneath, the translator breaks itself: drops are spawned first,
        // then the block is destroyed with drops off so they are not spawned twice.
        if (!(attachedBlock instanceof Container)) {
            Block.m_49892_(blockState, level, pos, tile);
            level.m_46961_(pos, false);
            return;
        }

        // Receivers never push; they only take items when a sender calls receiveItem.
        if (tile.getMode() == EtherTranslatorBlock.TranslatorMode.RECEIVE) return;
        if (tile.boundItem.m_41619_()) return;

        // Sends only on game times divisible by 20, once a second at the normal 20 ticks per
        // second; the receiver scan below runs only on those ticks.
        if (level.m_46467_() % 20L != 0) return;

        List<EtherTranslatorTile> receivers = tile.findLinkedReceivers();
        if (receivers.isEmpty()) return;

        if (attachedBlock instanceof AbstractFurnaceBlockEntity furnace) {
            // Furnaces only send from their result slot
            ItemStack result = furnace.m_8020_(2);
            if (!result.m_41619_()) {
                trySendFromSlot(level, tile, furnace, result, receivers);
            }
        } else if (attachedBlock instanceof Container container) {
            // Slots are scanned in order, and the loop stops after the first slot that moved
            // anything, so one send empties at most part of one slot into one receiver.
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack stack = container.m_8020_(i);
                if (!stack.m_41619_()) {
                    if (trySendFromSlot(level, tile, container, stack, receivers)) break;
                }
            }
        }
    }

    /**
     * Offers up to 8 items from one slot to each receiver in turn and stops at the first that
     * takes any. Example: a slot of 20 gives a probe of 8; if the receiver's container fits 5, the
     * source shrinks by 5 to 15 and the method returns true.
     */
    private static boolean trySendFromSlot(Level level, EtherTranslatorTile sender, Container source, ItemStack sourceStack, List<EtherTranslatorTile> receivers) {
        int maxTransfer = Math.min(sourceStack.m_41613_(), 8);

        ItemStack probe = sourceStack.m_255036_(maxTransfer);

        for (EtherTranslatorTile receiver : receivers) {
            // A receiver whose container is full or refuses the item is skipped, and the next one
            // in list order is tried.
            if (!receiver.canReceiveItem(probe)) continue;

            int transferred = receiver.receiveItem(probe);
            if (transferred > 0) {
                // The source is reduced here by the count receiveItem reported, then marked
                // changed so it is saved.
                sourceStack.m_41774_(transferred);
                source.m_6596_();

                // One particle per item moved, at the sender's center raised by 0.25.
                ParticleUtils.createParticle(
                        level,
                        new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER), 0.2f, 30, 0.025f),
                        sender.f_58858_.m_252807_().m_82520_(0.0, 0.25, 0.0),
                        transferred,
                        0.0, 0.0, 0.0,
                        0.005f
                );

                return true;
            }
        }
        return false;
    }

    /**
     * Inserts as much of the stack as the container beneath accepts, shrinking the stack in place
     * and returning the count moved. It returns 0 when the world is missing, the stack is empty,
     * the area is not loaded or there is no container underneath.
     */
    public int receiveItem(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_()) return 0;
        if (!f_58857_.isAreaLoaded(f_58858_, 6)) return 0;

        BlockEntity blockEntity = f_58857_.m_7702_(f_58858_.m_7495_());

        if (blockEntity instanceof Container container) {
            int transferredCount = 0;
            int maxStack = container.m_6893_();

            for (int i = 0; i < container.m_6643_(); i++) {
                if (!container.m_7013_(i, stack)) continue;

                ItemStack slotStack = container.m_8020_(i);

                if (slotStack.m_41619_()) {
                    // An empty slot takes the smallest of the remaining count, the item's own
                    // maximum and the container's limit; for example 8 items with limits 64 and 64
                    // all go in.
                    int toMove = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), maxStack));
                    container.m_6836_(i, stack.m_255036_(toMove));
                    stack.m_41774_(toMove);
                    transferredCount += toMove;
                    if (stack.m_41619_()) break;

                } else if (ItemStack.m_150942_(slotStack, stack)) {
                    // Merge case: a slot of 60 with a limit of 64 takes 4 of 8, and the other 4
                    // move on to later slots.
                    int limit      = Math.min(slotStack.m_41741_(), maxStack);
                    int space      = limit - slotStack.m_41613_();
                    if (space > 0) {
                        int transferable = Math.min(space, stack.m_41613_());
                        slotStack.m_41769_(transferable);
                        stack.m_41774_(transferable);
                        transferredCount += transferable;
                        if (stack.m_41619_()) break;
                    }
                }
            }

            if (transferredCount > 0) {
                container.m_6596_();
                // The inward particle circle grows with the amount moved: 3 plus the count.
                ParticleUtils.createInwardParticleCircle(f_58857_, new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER), 0.25f, 30, 0.025f).setPhysic(true),
                        f_58858_.m_252807_(), 0.3f, 3 + transferredCount, 1.2f);
            }
            return transferredCount;
        }
        return 0;
    }

    /**
     * Returns true as soon as one slot that accepts the item is empty or holds the same item below
     * its limit. It moves nothing, so it can answer true when only part of the stack would fit.
     */
    public boolean canReceiveItem(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_()) return false;

        BlockEntity blockEntity = f_58857_.m_7702_(f_58858_.m_7495_());
        if (!(blockEntity instanceof Container container)) return false;

        int maxStack = container.m_6893_();

        for (int i = 0; i < container.m_6643_(); i++) {
            if (!container.m_7013_(i, stack)) continue;
            ItemStack slotStack = container.m_8020_(i);
            if (slotStack.m_41619_()) return true;
            if (ItemStack.m_150942_(slotStack, stack)) {
                int limit = Math.min(slotStack.m_41741_(), maxStack);
                if (slotStack.m_41613_() < limit) return true;
            }
        }
        return false;
    }

    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        // A missing key and a stored empty stack both leave the translator unbound.
        if (tag.m_128441_("etheria$boundItem")) {
            ItemStack loaded = ItemStack.m_41712_(tag.m_128469_("etheria$boundItem"));
            this.boundItem = loaded.m_41619_() ? ItemStack.f_41583_ : loaded;
        } else {
            this.boundItem = ItemStack.f_41583_;
        }
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("etheria$boundItem", boundItem.m_41739_(new CompoundTag()));
    }

    @Override
    public @NotNull CompoundTag m_5995_() {
        // The update tag reuses the save logic, so clients get the bound item when the chunk is
        // sent.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        // A packet without a tag leaves the client state unchanged.
        if (pkt.m_131708_() != null) {
            m_142466_(pkt.m_131708_());
        }
    }

    @Override
    public AnimationController getController() {
        return this.controller;
    }

    public BlockEntity getAnimatedTile() {
        return this;
    }

    public ItemStack getBoundItem() {
        return this.boundItem;
    }

    public float getPrevFlipProgress() {
        return this.prevFlipProgress;
    }

    public float getFlipProgress() {
        return this.flipProgress;
    }

    @Override
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
