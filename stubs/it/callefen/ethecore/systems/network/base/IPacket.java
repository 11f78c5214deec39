// Replacement for the ethecore core library: it.callefen.ethecore.systems.network.base.IPacket.
package it.callefen.ethecore.systems.network.base;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A packet of the ethecore channel. Besides these two methods an implementation has a public
 * constructor taking a FriendlyByteBuf, which decodes what {@link #encode} wrote.
 */
public interface IPacket {
    void encode(FriendlyByteBuf buf);

    void handle(Supplier<NetworkEvent.Context> context);
}
