/*
 * Models a block that holds a capped pool of ether, slowly regains it over game time, and hands it
 * out to ether-carrying items, both its own stored item and items on nearby pedestals. The static
 * tick is the driver. On the side where f_46443_ is false it runs regeneration, transfers and
 * particle messages, then marks the tile changed and pushes block updates. On the other side it
 * only eases a fade value and spawns ambient particles. The ether amount, cap, regeneration clock
 * and stored item go through one save method, which is reused for the update tag and the data
 * packet. The overlay methods read the same state.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.client.gui.overlay.ActionHintComponent;
import it.callefen.etheria.client.gui.overlay.EtherBarComponent;
import it.callefen.etheria.client.gui.overlay.ItemInventoryComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.OverlayDrop;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.blocks.EtherPedestal;
import it.callefen.etheria.handlers.AchievementHandler;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.BlockUtils;
import it.callefen.etheria.utils.ColorUtils;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.EtheriaParticles;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("removal")
public class EtherSourceTile extends BlockEntity implements IAnimatedTile, IOverlayProvider {

    /**
     * Regeneration is checked once per 40 ticks, not every tick, so ether is added in bursts even
     * though the rate is one per 240 ticks.
     */
    private static final int REGEN_CHECK_INTERVAL = 40;
    private final AnimationController controller = new AnimationController(this);
    /**
     * Current ether, kept within 0..maxEther by setEther. The tick code and regeneration change it
     * directly as well.
     */
    public int ether = 100;
    public int tickCount = 0;
    private ItemStack storedItem = ItemStack.f_41583_;
    /**
     * Refreshed only on the 20-tick pedestal pass while ether is above zero, so it can be stale
     * after the source runs dry.
     */
    private List<BlockPos> cachedPedestals = Collections.emptyList();
    /**
     * prevTransition keeps the value from before the latest step, so callers can read both the old
     * and the new value.
     */
    private float prevTransition = 0f;
    private float transition = 0f;
    public int maxEther = 100;
    /**
     * -1 means the regeneration clock has not started. The first regenerateEther call then only
     * records the current time and adds nothing.
     */
    private long lastRegenTime = -1L;

    public EtherSourceTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ETHER_SOURCE.get(), pos, state);
        // Each new tile rolls its own capacity, so the value here is replaced when saved data is
        // loaded.
        randomEther();
    }

    public void randomEther() {
        int[] values = {50, 100, 130, 150, 200};
        // Math.random() is in [0,1), so the index is 0..4. For example 0.61 * 5 = 3.05 gives index
        // 3, which is 150. Ether and maxEther both get that value, so a new source starts full.
        int val = values[(int) (Math.random() * values.length)];
        this.ether = val;
        this.maxEther = val;
    }

    public void setEther(int ether) {
        // The value is clamped to the range: with maxEther 100, setEther(120) stores 100 and
        // setEther(-5) stores 0.
        int clamped = Math.max(0, Math.min(this.maxEther, ether));
        // The clock starts only when a full source first drops below full. The 240-tick wait then
        // counts from that first drain, not from some older time.
        if (this.ether >= this.maxEther && clamped < this.maxEther && this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.lastRegenTime = this.f_58857_.m_46467_();
        }
        this.ether = clamped;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // No block update is sent here (false). Ether that built up while the tile was
            // unloaded is credited at once from the saved lastRegenTime.
            regenerateEther(this.f_58857_, this.f_58858_, this.m_58900_(), false);
        }
    }

    // Adds one ether for every 240 ticks elapsed since the last regeneration, catching up after unloads.
    private void regenerateEther(Level level, BlockPos pos, BlockState blockState, boolean syncClient) {
        if (this.maxEther <= 0) {
            return;
        }

        long gameTime = level.m_46467_();
        if (this.ether >= this.maxEther) {
            this.lastRegenTime = gameTime;
            return;
        }

        // A missing clock starts here. A game time earlier than the stored time also restarts the
        // clock, so elapsed can never be negative.
        if (this.lastRegenTime < 0L || gameTime < this.lastRegenTime) {
            this.lastRegenTime = gameTime;
            return;
        }

        long elapsed = gameTime - this.lastRegenTime;
        if (elapsed < 240L) {
            return;
        }

        // The gain is capped by the room left. Example: clock at 1000 and time 1600 gives elapsed
        // 600 and gained 2. With ether 98 of 150, 2 is added.
        long gained = elapsed / 240L;
        int toAdd = (int) Math.min((long) (this.maxEther - this.ether), gained);
        if (toAdd <= 0) {
            return;
        }

        this.ether += toAdd;
        // When not yet full, the clock moves forward only by whole periods, so leftover time
        // carries over. In the example above it becomes 1000 + 2*240 = 1480, keeping 120 ticks
        // toward the next point. Reaching full resets it to now.
        this.lastRegenTime = (this.ether >= this.maxEther) ? gameTime : (this.lastRegenTime + gained * 240L);
        this.m_6596_();

        if (syncClient) {
            // Only the tick path asks for this block update. onLoad skips it.
            level.m_7260_(pos, blockState, blockState, 3);
        }
    }

    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T t) {
        if (!(t instanceof EtherSourceTile tile)) return;

        if (level.f_46443_) {
            // The fade steps 0.05 per tick, so going from 0 to 1 (or back) takes 20 ticks. It
            // rises while ether is above zero and falls at zero.
            tile.prevTransition = tile.transition;
            float speed = 0.05f;
            if (tile.getEther() > 0) {
                tile.transition = Math.min(1f, tile.transition + speed);
            } else {
                tile.transition = Math.max(0f, tile.transition - speed);
            }
        }

        // The animation controller and tickCount advance on both sides.
        tile.controller.tick();
        tile.tickCount++;

        if (!level.f_46443_) {
            // Adding the position hash staggers checks between sources, so they don't all
            // regenerate on the same tick. floorMod keeps the result non-negative when the hash is
            // negative.
            if (Math.floorMod(tile.tickCount + pos.hashCode(), REGEN_CHECK_INTERVAL) == 0) {
                tile.regenerateEther(level, pos, blockState, true);
            }

            if (tile.tickCount % 10 == 0 && !tile.storedItem.m_41619_() && tile.storedItem.m_41720_() instanceof IEtherEntryItem) {
                // The idle effect is sent higher (1.25) while the source has ether and near the
                // base (0.1) when it is empty.
                double oy = tile.ether > 0 ? 1.25 : 0.1;
                EtheriaParticles.send(level, pos.m_252807_(), "animateIdle", pos.m_252807_().m_82520_(0, oy, 0));
            }

            if (tile.tickCount % 4 == 0 && tile.ether > 0) {
                if (!tile.storedItem.m_41619_() && tile.storedItem.m_41720_() instanceof IEtherEntryItem item) {
                    int itemEther = EtherUtils.getEther(tile.storedItem);
                    int maxItemEther = item.getMaxEther();
                    if (itemEther < maxItemEther) {
                        // Up to 2 ether every 4 ticks, limited by both sides. Example: source 1,
                        // item at 9 of 10 gives min(2, min(1, 1)) = 1.
                        int transfer = Math.min(2, Math.min(tile.ether, maxItemEther - itemEther));
                        if (transfer > 0) {
                            EtherUtils.setEther(tile.storedItem, itemEther + transfer);
                            // setEther is used instead of a direct write, so draining a full
                            // source starts the regeneration clock.
                            tile.setEther(tile.ether - transfer);
                            tile.m_6596_();
                            // The change is synced at once for every transfer, unlike the pedestal
                            // pass, which syncs once after its loop.
                            level.m_7260_(pos, blockState, blockState, 3);
                            double oy = 1.25;
                            EtheriaParticles.send(level, pos.m_252807_(), "animateEtherTransfer", pos.m_252807_(), pos.m_252807_().m_82520_(0, oy, 0), ElementsUtils.getRandomColorByElement(Element.ETHER));
                        }
                    }
                }
            }

            // Every 20 ticks the pedestals within 4 blocks are cached again, and each pedestal
            // item can take up to 5 ether, in list order. Later pedestals get nothing once the
            // source is empty.
            if (tile.tickCount % 20 == 0 && tile.ether > 0) {
                tile.setCachedPedestals(BlockUtils.findBlocks(level, pos, 4, EtherPedestal.class));
                List<BlockPos> pedestals = tile.cachedPedestals;
                if (!pedestals.isEmpty()) {
                    boolean changed = false;
                    for (BlockPos pedestalPos : pedestals) {
                        if (tile.ether <= 0) break;
                        BlockEntity blockEntity = level.m_7702_(pedestalPos);
                        if (blockEntity instanceof EtherPedestalTile pedestalTile) {
                            ItemStack itemStack = pedestalTile.getItemStack();
                            if (!itemStack.m_41619_() && itemStack.m_41720_() instanceof IEtherEntryItem item) {
                                int itemEther = EtherUtils.getEther(itemStack);
                                int maxItemEther = item.getMaxEther();
                                if (itemEther < maxItemEther) {
                                    if (level instanceof ServerLevel) {
                                        // The advancement call runs for each pedestal item with
                                        // room, before any ether moves. It is made again on every
                                        // later pass while that item still has room.
                                        AchievementHandler.grantAdvancementInRadius((ServerLevel) level, pos.m_252807_(), 3.0, "ether_source");
                                    }
                                    int transferAmount = Math.min(5, Math.min(tile.ether, maxItemEther - itemEther));
                                    if (transferAmount <= 0) continue;
                                    EtherUtils.setEther(itemStack, itemEther + transferAmount);
                                    // As with the stored item, going through setEther may start
                                    // the regeneration clock on the first drain from full.
                                    tile.setEther(tile.ether - transferAmount);
                                    changed = true;

                                    RandomSource random = level.f_46441_;
                                    int lineColor = ColorUtils.getRandomColorRGB(C1, C2, C3, C4);
                                    float lineSize = Math.max(0.2f, random.m_188501_() * 0.5f);
                                    // The line particles get their color from the four palette
                                    // constants and a random size and lifetime.
                                    int lineLifetime = 10 + random.m_216339_(3, 10);
                                    ParticleUtils.drawParticleLine(new GlowingParticleData(lineColor, lineSize, lineLifetime, 0.1f, 1.0f), level, new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), new Vec3(pedestalPos.m_123341_() + 0.5, pedestalPos.m_123342_() + 0.5, pedestalPos.m_123343_() + 0.5), 20, 0.01f);
                                }
                            }
                        }
                    }
                    // A single update after the loop covers every pedestal served in this pass.
                    if (changed) {
                        tile.m_6596_();
                        level.m_7260_(pos, blockState, blockState, 3);
                    }
                }
            }
        } else {
            RandomSource random = level.f_46441_;
            if (tile.ether > 0) {
                // The angle is uniform around a circle of radius 0.7 around the block center, so
                // particles ring the source at a fixed height.
                double angle = 2 * Math.PI * random.m_188501_();
                double radius = 0.7;
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;
                int particleColor = ColorUtils.getRandomColorRGB(C1, C2, C3, C4);
                float particleSize = Math.max(0.05f, random.m_188501_() * 0.5f);
                // Particle life grows with stored ether. At 100 ether the base is 50 before the
                // random part is added.
                int particleLifetime = (tile.ether / 2) + random.m_216339_(3, 10);
                level.m_7106_(new GlowingParticleData(particleColor, particleSize, particleLifetime, 0.1f, 1.0f), pos.m_123341_() + 0.5 + offsetX, pos.m_123342_() + 0.7, pos.m_123343_() + 0.5 + offsetZ, 0, 0.002, 0);
            }
        }
    }

    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        super.m_142466_(compound);
        this.tickCount = compound.m_128451_("tickCount");
        this.ether = compound.m_128451_("ether");
        this.maxEther = compound.m_128451_("maxEther");
        // Saved data without this key leaves the clock unstarted (-1), so the next regeneration
        // only starts timing.
        this.lastRegenTime = compound.m_128441_("lastRegenTime") ? compound.m_128454_("lastRegenTime") : -1L;
        if (compound.m_128441_("storedItem")) {
            this.storedItem = ItemStack.m_41712_(compound.m_128469_("storedItem"));
        } else {
            // The item is cleared when the key is absent. Saving skips the key for an empty item,
            // so an emptied slot loads back as empty.
            this.storedItem = ItemStack.f_41583_;
        }
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128405_("tickCount", this.tickCount);
        compound.m_128405_("ether", this.ether);
        compound.m_128405_("maxEther", this.maxEther);
        // Always written, even as -1. This lets load tell an unstarted clock from a saved time.
        compound.m_128356_("lastRegenTime", this.lastRegenTime);
        if (!this.storedItem.m_41619_()) {
            compound.m_128365_("storedItem", this.storedItem.m_41739_(new CompoundTag()));
        }
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);
        if (pkt.m_131708_() != null) {
            // Incoming packet data is loaded with the same method as saved data, so synced fields
            // replace the local ones.
            this.m_142466_(pkt.m_131708_());
        }
    }

    @Override
    @NotNull
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        // The update tag reuses the save method, so it carries the stored item and regeneration
        // clock as well as ether.
        this.m_183515_(tag);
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
        // Overlay order is title, then the ether bar with current and maximum, then the item
        // slots.
        components.add(new TitleOverlayComponent(this.m_58900_().m_60734_().m_7705_()));
        components.add(new EtherBarComponent(this.getEther(), this.getMaxEther()));
        String itemId = "";
        if (!this.storedItem.m_41619_()) {
            itemId = BuiltInRegistries.f_257033_.m_7981_(this.storedItem.m_41720_()).toString();
        }

        // There are always three fixed entries. Only the one whose registry id equals the stored
        // item's gets a count of 1. An empty slot leaves itemId as "", which matches none.
        List<ItemInventoryComponent.ItemEntry> stacks = List.of(new ItemInventoryComponent.ItemEntry("etheria:ether_crystal", itemId.equals("etheria:ether_crystal") ? 1 : 0), new ItemInventoryComponent.ItemEntry("etheria:ether_orb", itemId.equals("etheria:ether_orb") ? 1 : 0), new ItemInventoryComponent.ItemEntry("etheria:enigma_orb", itemId.equals("etheria:enigma_orb") ? 1 : 0));
        components.add(new ItemInventoryComponent(stacks).padding(0, -2));
        return components;
    }

    @Override
    public List<OverlayComponent> addNoteComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        components.add(new ActionHintComponent(Component.m_237115_("hint.etheria.rmb").getString(), Component.m_237115_("hint.etheria.ether_shard_recharge")));
        return components;
    }

    @Override
    public List<OverlayDrop> getDrops(Player player) {
        // The drop list shown is always one fixed item, whatever is stored.
        return List.of(new OverlayDrop(new ItemStack(ItemRegistry.ETHER_CORE.get())));
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    public int getEther() {
        return ether;
    }

    public List<BlockPos> getCachedPedestals() {
        return cachedPedestals;
    }

    public float getPrevTransition() {
        return prevTransition;
    }

    public float getTransition() {
        return transition;
    }

    public long getLastRegenTime() {
        return lastRegenTime;
    }

    public void setCachedPedestals(List<BlockPos> cachedPedestals) {
        this.cachedPedestals = cachedPedestals;
    }

    public void setPrevTransition(float prevTransition) {
        this.prevTransition = prevTransition;
    }

    public void setTransition(float transition) {
        this.transition = transition;
    }

    public void setLastRegenTime(long lastRegenTime) {
        this.lastRegenTime = lastRegenTime;
    }

    public int getMaxEther() {
        return maxEther;
    }

    public void setMaxEther(int maxEther) {
        this.maxEther = maxEther;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public ItemStack getStoredItem() {
        return storedItem;
    }

    public void setStoredItem(ItemStack storedItem) {
        this.storedItem = storedItem;
    }

    /**
     * C1 to C4 form the palette that both the pedestal lines and the ambient particles pick from.
     */
    private static final Color C1 = new Color(213, 185, 237);
    private static final Color C2 = new Color(253, 249, 255);
    private static final Color C3 = new Color(190, 153, 222);
    private static final Color C4 = new Color(226, 215, 249);
    private static final int TICKS_PER_ETHER = 240;

    public Packet m_58483_() {
        // Delegates to getUpdatePacket, so both methods produce the same packet.
        return this.getUpdatePacket();
    }
}
