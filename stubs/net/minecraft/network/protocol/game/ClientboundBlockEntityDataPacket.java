// Stand-in for Minecraft 1.20.1: net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket (a block entity's update tag for clients).
package net.minecraft.network.protocol.game;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag.m_128456_() ? null : tag;
    }

    /** create(blockEntity): carries the block entity's update tag (m_5995_) */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        return m_195642_(be, BlockEntity::m_5995_);
    }

    /** create(blockEntity, tagMaker) */
    public static ClientboundBlockEntityDataPacket m_195642_(BlockEntity be, Function<BlockEntity, CompoundTag> tagMaker) {
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), tagMaker.apply(be));
    }

    /** getTag: null when the tag was empty */
    public CompoundTag m_131708_() {
        return tag;
    }
}
