// Stand-in for Minecraft 1.20.1: net.minecraft.world.level.block.entity.BlockEntity (type, position, state and level; NBT save/load with Forge persistent data and capabilities).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class BlockEntity extends CapabilityProvider<BlockEntity> {
    private final BlockEntityType<?> type;
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    /** remove */
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(BlockEntity.class);
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** getLevel */
    public Level m_58904_() {
        return f_58857_;
    }

    /** setLevel */
    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    /** getBlockPos */
    public BlockPos m_58899_() {
        return f_58858_;
    }

    /** getBlockState */
    public BlockState m_58900_() {
        return blockState;
    }

    /** setBlockState */
    public void m_155250_(BlockState state) {
        this.blockState = state;
    }

    /** getType */
    public BlockEntityType<?> m_58903_() {
        return type;
    }

    /** load: reads ForgeData and ForgeCaps; subclasses read their own fields */
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128425_("ForgeCaps", 10)) deserializeCaps(tag.m_128469_("ForgeCaps"));
    }

    /** saveAdditional: writes ForgeData and ForgeCaps; subclasses write their own fields */
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
    }

    /** saveWithoutMetadata */
    public final CompoundTag m_187480_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** saveWithId: with the type id */
    public final CompoundTag m_187481_() {
        CompoundTag tag = m_187480_();
        saveId(tag);
        return tag;
    }

    /** saveWithFullMetadata: with the type id and x, y, z */
    public final CompoundTag m_187482_() {
        CompoundTag tag = m_187481_();
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }

    private void saveId(CompoundTag tag) {
        ResourceLocation id = BlockEntityType.m_58954_(type);
        if (id == null) throw new RuntimeException(getClass() + " is missing a mapping! This is a bug!");
        tag.m_128359_("id", id.toString());
    }

    /** setChanged: marks the chunk unsaved */
    public void m_6596_() {
        if (f_58857_ != null) f_58857_.m_151543_(f_58858_);
    }

    /** isRemoved */
    public boolean m_58901_() {
        return f_58859_;
    }

    /** setRemoved (also invalidates capabilities) */
    public void m_7651_() {
        this.f_58859_ = true;
        invalidateCaps();
    }

    /** clearRemoved */
    public void m_6339_() {
        this.f_58859_ = false;
        reviveCaps();
    }

    /** triggerEvent: block events (handled: true) */
    public boolean m_7531_(int id, int param) {
        return false;
    }

    /** getUpdateTag: what the client gets when the chunk is sent (empty by default) */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** getUpdatePacket: the packet for block updates (null: none) */
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    /** onDataPacket (Forge): loads the packet's tag when it has one */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }

    /** handleUpdateTag (Forge): loads the update tag */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    /** getPersistentData (Forge): a tag saved with the block entity under ForgeData */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** onLoad (Forge): after the block entity was added to a level */
    public void onLoad() {
    }

    /** onChunkUnloaded (Forge) */
    public void onChunkUnloaded() {
    }

    /** serializeNBT (Forge) */
    public CompoundTag serializeNBT() {
        return m_187482_();
    }
}
