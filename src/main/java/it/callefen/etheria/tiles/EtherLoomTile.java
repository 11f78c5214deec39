/*
 * Holds a player UUID, an item stack and an EtherLoomManager for a loom block, saving all three
 * and syncing them to clients through the update packet. The static tick keeps the manager present
 * and, on the server, binds it to the level and position. It then advances the manager every tick.
 * Every 5 ticks the server sends a rising ether-colored particle to players tracking the chunk.
 */
package it.callefen.etheria.tiles;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.loom.EtherLoomManager;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.TileRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EtherLoomTile extends BlockEntity {
    private EtherLoomManager etherLoomManager;
    private ItemStack stack = ItemStack.f_41583_;
    private UUID player;
    private int tickCount;
    public EtherLoomTile(BlockPos pos, BlockState state) {
        super(TileRegistry.ETHER_LOOM.get(), pos, state);
        this.etherLoomManager = new EtherLoomManager();
    }
    @Override
    public void m_142466_(CompoundTag compound) {
        super.m_142466_(compound);
        // A missing "stack" key gives the empty stack and a missing UUID leaves player null, so
        // partial tags still load.
        stack = compound.m_128441_("stack") ? ItemStack.m_41712_(compound.m_128469_("stack")) : ItemStack.f_41583_;
        player = compound.m_128403_("player") ? compound.m_128342_("player") : null;
        // The manager is rebuilt from the "manager" tag rather than updated in place, so no state
        // from the previous manager survives a load or sync.
        EtherLoomManager manager = new EtherLoomManager();
        manager.deserializeNBT(compound.m_128469_("manager"));
        this.etherLoomManager = manager;
    }
    @Override
    protected void m_183515_(CompoundTag compound) {
        super.m_183515_(compound);
        if(stack != null){
            CompoundTag itemStack = new CompoundTag();
            stack.m_41739_(itemStack);
            compound.m_128365_("stack", itemStack);
        }
        // The player key is written only when set, matching the null default on load.
        if(player != null){
            compound.m_128362_("player", player);
        }
        compound.m_128365_("manager", getEtherLoomManager().serializeNBT());
    }
    @Override
    public CompoundTag m_5995_(){
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }
    public ClientboundBlockEntityDataPacket getUpdatePacket(){
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt) {
        super.onDataPacket(connection, pkt);
        // A packet without a tag is ignored rather than loaded.
        if(pkt.m_131708_() != null) m_142466_(pkt.m_131708_());
    }
    public static <T extends BlockEntity> void tick(Level level, BlockPos pos, BlockState blockState, T t) {
        if(t instanceof EtherLoomTile tile) {
            // A null manager is replaced and the rest of that tick is skipped.
            if(tile.getEtherLoomManager() == null) {
                tile.etherLoomManager = new EtherLoomManager();
                return;
            }
            // Binding happens only on the server and only once, since getLevel is non-null
            // afterwards.
            if(!level.f_46443_ && tile.getEtherLoomManager().getLevel() == null) tile.getEtherLoomManager().setLevelAndPos(level, pos);
            tile.getEtherLoomManager().tick();
            tile.setTickCount(tile.getTickCount() + 1);
            // The server sends particles every 5 ticks to the players tracking the chunk. The y
            // speed reduces to 0.02 * (0.9 + 0.7) / 2 = 0.016, whatever the block height.
            if(!level.f_46443_ && tile.getTickCount() % 5 == 0) {
                // The particle starts at a random x and z inside the block, 0.7 above its base,
                // with a size of at least 0.1.
                Networking.sendTrackingChunk(level.m_46745_(pos), new ParticleSpawnerPacket(
                        new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ETHER).getRGB(), Math.max(0.1f, level.f_46441_.m_188501_() / 4), 20 + level.f_46441_.m_216339_(3, 30), 0.1f, 1.0f),
                        tile.m_58899_().m_123341_() + level.f_46441_.m_188501_(), tile.m_58899_().m_123342_() + 0.7, tile.m_58899_().m_123343_() + level.f_46441_.m_188501_(),
                        0.0, 0.02f * (tile.m_58899_().m_123342_() + 0.9 - tile.m_58899_().m_123342_() + 0.7) / 2, 0.0));
            }
        }
    }
    public EtherLoomManager getEtherLoomManager() {
        return etherLoomManager;
    }
    public ItemStack getStack() {
        return stack;
    }
    public void setStack(ItemStack stack) {
        this.stack = stack;
    }
    public UUID getPlayer() {
        return player;
    }
    public void setPlayer(UUID player) {
        this.player = player;
    }
    public int getTickCount() {
        return tickCount;
    }
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
    }

    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
