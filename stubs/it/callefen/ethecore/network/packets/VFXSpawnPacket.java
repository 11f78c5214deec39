// Replacement for the ethecore core library: it.callefen.ethecore.network.packets.VFXSpawnPacket (carries an IVFXData to clients).
package it.callefen.ethecore.network.packets;

import it.callefen.ethecore.client.ClientVFXManager;
import it.callefen.ethecore.systems.network.base.IPacket;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.ethecore.systems.vfx.data.FogData;
import it.callefen.ethecore.systems.vfx.data.base.IVFXData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the effect's type name, then its data. On the receiving side the effect is
 * added to ClientVFXManager.
 */
public class VFXSpawnPacket implements IPacket {

    private static final Map<String, Function<FriendlyByteBuf, IVFXData>> READERS = new LinkedHashMap<>();

    static {
        READERS.put(BeamData.TYPE, BeamData::new);
        READERS.put(FogData.TYPE, FogData::new);
    }

    private final IVFXData data;

    public VFXSpawnPacket(IVFXData data) {
        this.data = data;
    }

    public VFXSpawnPacket(FriendlyByteBuf buf) {
        String type = buf.m_130277_();
        Function<FriendlyByteBuf, IVFXData> reader = READERS.get(type);
        if (reader == null) throw new IllegalArgumentException("Unknown VFX type " + type);
        this.data = reader.apply(buf);
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(data.getType());
        data.write(buf);
    }

    @Override
    public void handle(Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        ctx.enqueueWork(() -> ClientVFXManager.add(data));
        ctx.setPacketHandled(true);
    }
}
