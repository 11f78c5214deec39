/*
 * Sends a full map of block positions to integer states to the client, where it replaces the
 * contents of EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.
 */
package it.callefen.etheria.network.packets;

import it.callefen.ethecore.systems.network.base.AutoPacket;
import it.callefen.ethecore.systems.network.base.IPacket;
import it.callefen.etheria.EtheriaClient;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

@AutoPacket
public class SyncEnigmaBlocksPacket implements IPacket {
    private final Map<BlockPos, Integer> blocks;

    public SyncEnigmaBlocksPacket(Map<BlockPos, Integer> blocks) {
        this.blocks = blocks;
    }

    /**
     * The wire format is a count followed by that many position and int pairs, in the same order
     * encode writes them. A count of zero or less reads no entries, and a repeated position keeps
     * the later value.
     */
    public SyncEnigmaBlocksPacket(FriendlyByteBuf buf) {
        this.blocks = new HashMap<>();
        int size = buf.readInt();

        for (int i = 0; i < size; i++) {
            BlockPos pos = buf.m_130135_();
            int state = buf.readInt();
            blocks.put(pos, state);
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.blocks.size());

        for (Map.Entry<BlockPos, Integer> entry : this.blocks.entrySet()) {
            buf.m_130064_(entry.getKey());
            buf.writeInt(entry.getValue());
        }
    }

    public void handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();

        // Clearing and then calling putAll on the main thread makes each packet a full snapshot:
        // positions missing from the map are forgotten, and an empty map empties the client set.
        ctx.enqueueWork(() -> {
            EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.clear();
            EtheriaClient.ForgeEvents.ENIGMA_BLOCKS.putAll(blocks);
        });

        ctx.setPacketHandled(true);
    }
}
