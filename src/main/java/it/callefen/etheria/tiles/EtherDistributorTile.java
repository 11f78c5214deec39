/*
 * Keeps one item and, when that item is an EnigmaLens, fills it with ether drawn from a nearby
 * EnigmaRift and passes that ether on to nearby pedestals and distributors. tick runs both halves
 * in order. First comes a rift phase with two alternating 20-tick pulses. Then a distribution
 * phase rescans targets every 20 ticks and splits a small budget among those with room. The held
 * stack is saved under "stack" and the same tag is sent to clients, so the overlay and particles
 * follow the server's count.
 */
package it.callefen.etheria.tiles;

import it.callefen.ethecore.systems.animations.base.IAnimatedTile;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.blocks.EtherDistributor;
import it.callefen.etheria.blocks.EtherPedestal;
import it.callefen.etheria.client.gui.overlay.EtherBarComponent;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.EnigmaRift;
import it.callefen.etheria.items.EnigmaLens;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.registry.TileRegistry;
import it.callefen.etheria.utils.BlockUtils;
import it.callefen.etheria.utils.EntityUtils;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class EtherDistributorTile extends BlockEntity implements IAnimatedTile, IOverlayProvider {
    private final AnimationController controller;
    /**
     * This is the only field saved. Its ether, read and written through EtherUtils, is what the
     * rift fills and the targets drain.
     */
    public ItemStack itemStack = ItemStack.f_41583_;
    private int tickCount = 0;
    /**
     * Rift pulse counters, started 10 apart so stream one fires after 10 ticks and stream two
     * after 20; each resets to 0 on reaching 20, so with the offset each pulse fires once per 20
     * ticks.
     */
    private int tickAnimCount1 = 10, tickAnimCount2 = 0;
    private long seed = 0, seed2 = 0;
    private ParticleUtils.EtherStreamEffect stream = new ParticleUtils.EtherStreamEffect(Element.ETHER);
    /**
     * Filled every 20 ticks and reused in between, so a nearby block change shows up at the next
     * refresh. The list is empty until the first refresh.
     */
    private final List<BlockPos> cachedTargets = new ArrayList<>();
    private List<ParticleUtils.LineData> lines = new ArrayList<>(6);
    public EtherDistributorTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ETHER_DISTRIBUTOR.get(), pos, state);
        this.controller = new AnimationController(this);
        this.lines = new ArrayList<>(6);
        this.lines.add(new ParticleUtils.LineData(0));
        this.lines.add(new ParticleUtils.LineData(4));
        this.lines.add(new ParticleUtils.LineData(16));
        this.lines.add(new ParticleUtils.LineData(8));
    }
    @Override
    public void m_142466_(@NotNull CompoundTag tag) {
        super.m_142466_(tag);
        this.itemStack = ItemStack.m_41712_(tag.m_128469_("stack"));
    }
    @Override
    protected void m_183515_(@NotNull CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("stack", this.itemStack.m_41739_(new CompoundTag()));
    }
    public ClientboundBlockEntityDataPacket getUpdatePacket(){
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);
        m_142466_(pkt.m_131708_());
    }
    @Override
    @NotNull
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
    /**
     * The controller advances before the m_276867_ check, so animation goes on while that check
     * holds. tickCount does not advance then, which pauses the 20-tick target refresh.
     */
    public void tick(Level level, BlockPos pos, BlockState blockState) {
        controller.tick();
        if (level.m_276867_(pos)) return;
        tickCount++;
        if (getItemStack().m_41720_() instanceof EnigmaLens lens){
            // Rifts are searched within 3 blocks of a point 3 above the block center. Only the
            // first one found is used, and drawing stops once the lens is full.
            List<EnigmaRift> list = EntityUtils.findEntitiesByClass(level, EnigmaRift.class, pos.m_252807_().m_82520_(0, 3, 0), 3);
            if(!list.isEmpty() && EtherUtils.getEther(getItemStack()) < lens.getMaxEther()){
                EnigmaRift rift = list.get(0);
                Vec3 posRift = rift.getTargetPosition();
                Vec3 posCenter = pos.m_252807_().m_82520_(0, 0.25, 0);
                tickAnimCount1++;
                // A pulse bursts particles and tries rift.takeEther. Only a successful take adds 2
                // ether and, on the server, sends a block update, so both pulses together add at
                // most 4 ether per 20 ticks.
                if(tickAnimCount1 >= 20){
                    tickAnimCount1 = 0;
                    ParticleUtils.createParticle(level, new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(rift.f_19797_), 0.3f, 10 + level.f_46441_.m_216339_(5, 10), 0.002f), posCenter.f_82479_, posCenter.f_82480_, posCenter.f_82481_, 10, 0.02, 0.02, 0.02, 0.005f);
                    if(rift.takeEther()) {
                        EtherUtils.addEther(getItemStack(), 2);
                        this.m_6596_();
                        if (level != null && !level.f_46443_) {
                            level.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
                        }
                    }
                }
                tickAnimCount2++;
                if(tickAnimCount2 >= 20){
                    tickAnimCount2 = 0;
                    ParticleUtils.createParticle(level, new GlowingParticleData(EnigmaUtils.getEnigmaEndColor(rift.f_19797_), 0.3f, 10 + level.f_46441_.m_216339_(5, 10), 0.002f), posCenter.f_82479_, posCenter.f_82480_, posCenter.f_82481_, 10, 0.02, 0.02, 0.02, 0.005f);
                    if(rift.takeEther()){
                        EtherUtils.addEther(getItemStack(), 2);
                        this.m_6596_();
                        if (level != null && !level.f_46443_) {
                            level.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
                        }
                    }
                }
                // keep the two streams out of phase
                if(tickAnimCount1 == tickAnimCount2) tickAnimCount1 += 10;
                // Counters stay under 20 except just after the phase bump, so in practice a new
                // seed is picked on the tick a counter resets to 0.
                if(tickAnimCount1 % 30 == 0) seed = RandomUtils.randomSeeds.get(new Random().nextInt(RandomUtils.randomSeeds.size()));
                if(tickAnimCount2 % 30 == 0) seed2 = RandomUtils.randomSeeds.get(new Random().nextInt(RandomUtils.randomSeeds.size()));
                // Lines are drawn only on the client. Each gets its own counter and seed, and the
                // two bends have opposite signs.
                if(level.f_46443_) {
                    ParticleUtils.createBentLine(level, new GlowingParticleData(EnigmaUtils.getEnigmaStartColor(rift.f_19797_), 0.1f, 3, 0.002f), posRift, posCenter, tickAnimCount1, 15, 50, 0.4800000238418579, 10, seed, false);
                    ParticleUtils.createBentLine(level, new GlowingParticleData(EnigmaUtils.getEnigmaEndColor(rift.f_19797_), 0.1f, 3, 0.002f), posRift, posCenter, tickAnimCount2, 15, 50, -0.24000002384185792, 10, seed2, false);
                }
            }
            // Distribution needs only stored ether, whether or not a rift was found this tick.
            if(EtherUtils.getEther(getItemStack()) > 0){
                if(tickCount % 20 == 0){
                    List<BlockPos> distributorPositions = BlockUtils.findBlocks(level, pos, 4, EtherDistributor.class);
                    List<BlockPos> pedestalPositions = BlockUtils.findBlocks(level, pos, 4, EtherPedestal.class);
                    pedestalPositions.addAll(distributorPositions);
                    cachedTargets.clear();
                    cachedTargets.addAll(pedestalPositions);
                }
                // With no target needing ether, tick returns here, which is its last step anyway.
                int validTargetCount = 0;
                for(BlockPos checkPos : cachedTargets) if(needsEther(level, checkPos)) validTargetCount++;
                if(validTargetCount == 0) return;
                // Integer split of 5 with a floor of 1: one target gets 5, two get 2 each, and
                // three or more get 1 each.
                int perTarget = Math.max(1, 5 / validTargetCount);
                for(BlockPos pedestalPos : cachedTargets){
                    BlockEntity blockEntity = level.m_7702_(pedestalPos);
                    ItemStack targetStack = getTargetStack(blockEntity);
                    // Each target is rechecked here, since the cached list can hold full or
                    // non-ether targets.
                    if(!needsEther(level, pedestalPos)) continue;
                    if(targetStack.m_41619_() || !(targetStack.m_41720_() instanceof IEtherEntryItem item)) continue;
                    final int etherAmount = EtherUtils.getEther(getItemStack());
                    final int itemEther = EtherUtils.getEther(targetStack);
                    final int maxItemEther = item.getMaxEther();
                    if(itemEther >= maxItemEther || etherAmount <= 0) continue;
                    // The amount is capped by the budget, by stored ether and by the target's
                    // room: a budget of 2, with 1 stored and room for 3, gives 1.
                    final int transferAmount = Math.min(perTarget, etherAmount);
                    final int actualAmount = Math.min(transferAmount, maxItemEther - itemEther);
                    // The write happens in the callback given to stream.tick, using amounts read
                    // before the call, and on the server it updates both blocks. The last argument
                    // scales with target count: two targets give 50 * 2 * 1.5 = 150.
                    stream.tick(level, pos, pedestalPos, () -> {
                        if(actualAmount > 0) {
                            EtherUtils.setEther(targetStack, itemEther + actualAmount);
                            EtherUtils.setEther(getItemStack(), etherAmount - actualAmount);
                            this.m_6596_();
                            blockEntity.m_6596_();
                            if (!level.f_46443_) {
                                level.m_7260_(this.m_58899_(), this.m_58900_(), this.m_58900_(), 3);
                                level.m_7260_(pedestalPos, blockEntity.m_58900_(), blockEntity.m_58900_(), 3);
                            }
                        }
                    }, (int)(50 * (validTargetCount * 1.5)));
                }
            }
        }
    }
    /**
     * A target needs an IEtherEntryItem below its maximum. A distributor holding an EnigmaLens is
     * never a target, so lenses are not filled from other distributors.
     */
    private boolean needsEther(Level level, BlockPos pos){
        BlockEntity blockEntity = level.m_7702_(pos);
        ItemStack stack = getTargetStack(blockEntity);
        if(stack.m_41619_() || !(stack.m_41720_() instanceof IEtherEntryItem item)) return false;
        if(blockEntity instanceof EtherDistributorTile && stack.m_41720_() instanceof EnigmaLens) return false;
        return EtherUtils.getEther(stack) < item.getMaxEther();
    }
    /**
     * Any block entity other than a pedestal or distributor, or null, gives the empty stack.
     */
    private ItemStack getTargetStack(BlockEntity be){
        if(be instanceof EtherPedestalTile tile) return tile.getItemStack();
        if(be instanceof EtherDistributorTile tile) return tile.getItemStack();
        return ItemStack.f_41583_;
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
        // The ether bar appears only when the held item is an IEtherEntryItem.
        components.add(new TitleOverlayComponent(m_58900_().m_60734_().m_7705_()));
        if(getItemStack().m_41720_() instanceof IEtherEntryItem item){
            int ether = EtherUtils.getEther(getItemStack());
            int maxEther = EtherUtils.getMaxEther(getItemStack());
            EtherBarComponent etherComponent = new EtherBarComponent(ether, maxEther);
            components.add(etherComponent);
        }

        return components;
    }

    @Override
    public Element getElement() {
        return Element.ETHER;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
