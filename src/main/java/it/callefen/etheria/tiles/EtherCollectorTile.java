/*
 * Runs a ticking block entity that gathers ether over time, sends particle effects to nearby
 * players, and pushes stored ether into items on pedestals and distributors nearby. The static
 * tick method drives everything: it advances the animation controller on both sides, then on the
 * server updates counters, collects ether through four staggered particle lines when no other
 * collector is near, and every 20 ticks hands out ether in small amounts. The amounts ether,
 * maxEther and isEnigma are saved to the tag, sent to clients in the update packet and loaded
 * back. On load, setEnigma also pushes the enigma flag into the block state.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.blocks.base.IEnigmaBlock;
import it.callefen.etheria.client.gui.overlay.EtherBarComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.items.EnigmaLens;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.tiles.data.IEnigmaTile;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.EtheriaParticles;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class EtherCollectorTile extends BlockEntity implements IAnimatedTile, IEnigmaTile, IOverlayProvider {
    private final AnimationController controller = new AnimationController(this);

    public int ether = 0;
    public int maxEther = 400;
    public int tickCount = 0;
    public boolean isEnigma = false;
    /**
     * Four particle lines. Each one that completes a cycle in tick adds one ether, so a normal
     * collector gains four ether every 80 ticks and an enigma one four every 40.
     */
    private final List<ParticleUtils.LineData> lines = new ArrayList<>(4);
    /**
     * Result of the last scan for other collectors within 20 blocks; it starts true so collection
     * can begin before the first scan.
     */
    private boolean cachedOnlyOneInRadius = true;
    /**
     * Counts down only during the night branch of tick; at zero it triggers a rescan and resets to
     * 40.
     */
    private int neighborCheckCooldown = 0;

    /**
     * Keeps the field and the block state's ENIGMA property in step; the state is written only
     * once the level field is set.
     */
    @Override
    public void setEnigma(boolean enigma) {
        this.isEnigma = enigma;
        if (f_58857_ != null) {
            f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(IEnigmaBlock.ENIGMA, enigma), 3);
        }
    }

    /**
     * The lines start at different values so that no two adjacent lines burst on the same tick.
     */
    public EtherCollectorTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ETHER_COLLECTOR.get(), pos, state);
        lines.add(new ParticleUtils.LineData(0));
        lines.add(new ParticleUtils.LineData(16));
        lines.add(new ParticleUtils.LineData(8));
        lines.add(new ParticleUtils.LineData(24));
    }

    /**
     * Ignores entities of other types. Only the animation tick runs when level.f_46443_ is set;
     * all ether and particle logic below that check runs only when it is false.
     */
    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T entity) {
        if (!(entity instanceof EtherCollectorTile tile)) return;

        tile.controller.tick();

        if (level.f_46443_) return;

        tile.setTickCount(tile.getTickCount() + 1);
        
        boolean isEnigma = blockState.m_61143_(IEnigmaBlock.ENIGMA);
        
        // Only raises the cap to 800; this method never sets it back to 400 when the flag is
        // false.
        if (isEnigma) tile.maxEther = 800;

        // Ambient particles are sent on every tick that holds ether, or on every fifth tick for an
        // enigma collector, and only when a player is within 48 blocks.
        boolean spawnEnigma = isEnigma && tile.getTickCount() % 5 == 0;
        boolean playerNearby = hasNearbyPlayer(level, pos, 48.0);
        if (playerNearby && (spawnEnigma || tile.getEther() > 0)) {
            Vec3 cornerPos = Vec3.m_82528_(pos);
            EtheriaParticles.send(level, cornerPos, "drawEtherCollectorAmbient", cornerPos, tile.getEther(), spawnEnigma, tile.tickCount);
        }

        // Ether is only collected at night
        if (level.m_46462_()) {
            // Post-decrement: the scan runs when the counter reads zero, so after a reset to 40
            // the next scan comes 41 night ticks later; the very first night tick scans at once.
            if (tile.neighborCheckCooldown-- <= 0) {
                tile.neighborCheckCooldown = 40;
                tile.cachedOnlyOneInRadius = checkOnlyCollectorInRadius(level, pos, tile);
            }
            // Collection stops once ether reaches maxEther or when another collector was found in
            // range.
            if (tile.cachedOnlyOneInRadius && tile.ether < tile.maxEther) {
                Vec3 posCenter = pos.m_252807_().m_82520_(0.0, 0.5, 0.0);
                Vec3 posRes = pos.m_252807_().m_82520_(0.0, 2.0, 0.0);
                int maxTime = isEnigma ? 40 : 80;
                float amplitude = 0.2F;
                float radius = 3F;

                for (int i = 0; i < tile.lines.size(); i++) {
                    var line = tile.lines.get(i);

                    line.tickCount++;

                    boolean burst = false;
                    // On a burst the line restarts at zero with a new seed from
                    // RandomUtils.randomSeeds and new offsets (up to 3 blocks in x and z, 1 in y),
                    // gains one ether and marks the tile changed so the new value is saved and
                    // sent.
                    if (line.tickCount >= maxTime) {
                        line.tickCount = 0;
                        line.seed = RandomUtils.randomSeeds.get(ThreadLocalRandom.current().nextInt(RandomUtils.randomSeeds.size()));
                        line.randomOffsetX = RandomUtils.random().nextFloat(-radius, radius);
                        line.randomOffsetY = RandomUtils.random().nextFloat(-1, 1);
                        line.randomOffsetZ = RandomUtils.random().nextFloat(-radius, radius);
                        tile.ether++;
                        tile.m_6596_();
                        level.m_7260_(pos, blockState, blockState, 3);
                        burst = true;
                    }

                    if (playerNearby) {
                        // Even lines bend one way and odd lines the other; for example seed 5
                        // gives 0.15 on even lines and -0.15 on odd ones.
                        float offset = i % 2 == 0 ? amplitude - line.seed * 0.01F : -amplitude + line.seed * 0.01F;
                        EtheriaParticles.send(level, posCenter, "drawCollectorWavyLine", posCenter, posRes, line.randomOffsetX, line.randomOffsetY, line.randomOffsetZ, line.tickCount, maxTime, offset, line.seed, burst);
                    }
                }

                // Keep neighbouring lines out of phase
                for (int i = 1; i < tile.lines.size(); i++) {
                    var current = tile.lines.get(i);
                    var previous = tile.lines.get(i - 1);
                    // Two neighbours can land on the same count when both burst together, since
                    // both reset to 0; pushing the later one 16 ticks ahead spreads their bursts
                    // apart.
                    if (current.tickCount == previous.tickCount) {
                        current.tickCount += 16;
                    }
                }
            }
        }

        // Once a second (every 20 ticks) with ether in store, it walks every chunk that could hold
        // a block within 4 blocks in x or z. For x = 5 that is chunks (1 >> 4) = 0 to (9 >> 4) =
        // 0.
        if (tile.getTickCount() % 20 == 0 && tile.getEther() > 0) {
            int minChunkX = (pos.m_123341_() - 4) >> 4;
            int maxChunkX = (pos.m_123341_() + 4) >> 4;
            int minChunkZ = (pos.m_123343_() - 4) >> 4;
            int maxChunkZ = (pos.m_123343_() + 4) >> 4;

            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                    LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                    if (chunk == null) continue;

                    for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                        BlockPos pedestalPos = blockEntity.m_58899_();
                        // Keeps a 9 by 9 by 9 cube around the collector. Each receiver reads the
                        // collector's current ether, so earlier receivers in the walk are served
                        // first and later ones get nothing once it reaches zero.
                        if (Math.abs(pedestalPos.m_123341_() - pos.m_123341_()) <= 4 &&
                                Math.abs(pedestalPos.m_123342_() - pos.m_123342_()) <= 4 &&
                                Math.abs(pedestalPos.m_123343_() - pos.m_123343_()) <= 4) {

                            if (blockEntity instanceof EtherPedestalTile pedestalTile) {
                                transferToPedestal(level, pos, tile, pedestalTile, pedestalPos, playerNearby);
                            } else if (blockEntity instanceof EtherDistributorTile distributorTile) {
                                transferToDistributor(level, pos, tile, distributorTile, pedestalPos, playerNearby);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves up to 5 ether into an IEtherEntryItem on the pedestal, capped by what the collector
     * holds and by the item's free room. For example, with 3 stored and the item at 98 of 100, it
     * moves min(min(5, 3), 2) = 2. Both tiles are marked changed and updated so each side's data
     * is saved and sent.
     */
    private static void transferToPedestal(Level level, BlockPos pos, EtherCollectorTile tile, EtherPedestalTile pedestalTile, BlockPos pedestalPos, boolean playerNearby) {
        ItemStack itemStack = pedestalTile.getItemStack();
        if (itemStack.m_41619_() || !(itemStack.m_41720_() instanceof IEtherEntryItem item)) return;

        int etherAmount = tile.getEther();
        int itemEther = EtherUtils.getEther(itemStack);
        int maxItemEther = item.getMaxEther();

        if (itemEther < maxItemEther && etherAmount > 0) {
            int transferAmount = Math.min(Math.min(5, etherAmount), maxItemEther - itemEther);
            EtherUtils.setEther(itemStack, itemEther + transferAmount);
            tile.setEther(etherAmount - transferAmount);
            tile.m_6596_();
            level.m_7260_(pos, tile.m_58900_(), tile.m_58900_(), 3);

            pedestalTile.m_6596_();
            level.m_7260_(pedestalPos, pedestalTile.m_58900_(), pedestalTile.m_58900_(), 3);

            if (playerNearby) {
                Vec3 start = pos.m_252807_();
                Vec3 end = pedestalPos.m_252807_();
                EtheriaParticles.send(level, start, "drawCollectorTransferLine", start, end);
            }
        }
    }

    /**
     * Same transfer rule as transferToPedestal, but an EnigmaLens on the distributor never
     * receives ether.
     */
    private static void transferToDistributor(Level level, BlockPos pos, EtherCollectorTile tile, EtherDistributorTile distributorTile, BlockPos pedestalPos, boolean playerNearby) {
        ItemStack itemStack = distributorTile.getItemStack();
        if (itemStack.m_41619_() || !(itemStack.m_41720_() instanceof IEtherEntryItem item) || itemStack.m_41720_() instanceof EnigmaLens) return;

        int etherAmount = tile.getEther();
        int itemEther = EtherUtils.getEther(itemStack);
        int maxItemEther = item.getMaxEther();

        if (itemEther < maxItemEther && etherAmount > 0) {
            int transferAmount = Math.min(Math.min(5, etherAmount), maxItemEther - itemEther);
            EtherUtils.setEther(itemStack, itemEther + transferAmount);
            tile.setEther(etherAmount - transferAmount);
            tile.m_6596_();
            level.m_7260_(pos, tile.m_58900_(), tile.m_58900_(), 3);

            distributorTile.m_6596_();
            level.m_7260_(pedestalPos, distributorTile.m_58900_(), distributorTile.m_58900_(), 3);

            if (playerNearby) {
                Vec3 start = pos.m_252807_();
                Vec3 end = pedestalPos.m_252807_();
                EtheriaParticles.send(level, start, "drawCollectorTransferLine", start, end);
            }
        }
    }

    /**
     * Scans chunks covering 20 blocks in x and z around pos, skipping chunks that m_7131_ returns
     * as null. It returns false on the first other collector whose m_123331_ value against pos is
     * at most 400.0; the tile itself is skipped so it never counts against itself.
     */
    private static boolean checkOnlyCollectorInRadius(Level level, BlockPos pos, EtherCollectorTile self) {
        int minChunkX = (pos.m_123341_() - 20) >> 4;
        int maxChunkX = (pos.m_123341_() + 20) >> 4;
        int minChunkZ = (pos.m_123343_() - 20) >> 4;
        int maxChunkZ = (pos.m_123343_() + 20) >> 4;

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;

                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (blockEntity == self) continue;
                    if (blockEntity instanceof EtherCollectorTile && blockEntity.m_58899_().m_123331_(pos) <= 400.0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Compares each player's squared distance from the block centre with radius squared, so 48.0
     * means 2304.0, which avoids a square root per player.
     */
    private static boolean hasNearbyPlayer(Level level, BlockPos pos, double radius) {
        double maxDistSq = radius * radius;
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5;

        for (Player player : level.m_6907_()) {
            if (player.m_20275_(x, y, z) <= maxDistSq) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the same three keys that m_183515_ writes; renaming a key in one place without the
     * other would lose that value on reload. The flag goes through setEnigma so the block state
     * follows the saved value.
     */
    @Override
    public void m_142466_(@NotNull CompoundTag compound) {
        super.m_142466_(compound);
        this.ether = compound.m_128451_("ether");
        this.maxEther = compound.m_128451_("maxEther");
        this.setEnigma(compound.m_128471_("isEnigma"));
    }

    @Override
    protected void m_183515_(@NotNull CompoundTag compound) {
        super.m_183515_(compound);
        compound.m_128405_("ether", this.ether);
        compound.m_128405_("maxEther", this.maxEther);
        compound.m_128379_("isEnigma", this.isEnigma);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Delegates to getUpdatePacket, whose factory builds the packet from this entity.
        return getUpdatePacket();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Re-runs the load method on the client with the packet's tag; requireNonNull throws if the
     * packet has no tag.
     */
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(net, pkt);
        m_142466_(Objects.requireNonNull(pkt.m_131708_()));
    }

    /**
     * Fills the tag through m_183515_, so the initial chunk data carries the same ether, maxEther
     * and isEnigma fields as a save.
     */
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

    /**
     * Adds a title from the block followed by an ether bar built from the current ether and
     * maxEther values.
     */
    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        components.add(new TitleOverlayComponent(m_58900_().m_60734_().m_7705_()));
        var etherComponent = new EtherBarComponent(ether, maxEther);
        components.add(etherComponent);
        return components;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    public int getEther() {
        return ether;
    }

    public void setEther(int ether) {
        this.ether = ether;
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

    @Override
    public boolean isEnigma() {
        return isEnigma;
    }
}
