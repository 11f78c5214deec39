// Replacement for the ethecore core library: it.callefen.ethecore.systems.vfx.data.base.IVFXData.
package it.callefen.ethecore.systems.vfx.data.base;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * A client visual effect described by data: where it is, how long it lasts (ticks), and how it is
 * written to a packet. {@link #getType()} names the reader VFXSpawnPacket uses to read it back.
 */
public interface IVFXData {
    Vec3 getOrigin();

    int getDuration();

    String getType();

    void write(FriendlyByteBuf buf);
}
