/*
 * Carries a resource location and an in-dungeon flag to the client, where the handler passes both
 * to SoundsHandler.updateIsActive. The buffer constructor reads the flag first and the location
 * second, the order encode writes them.
 */
package it.callefen.etheria.network.packets;

import it.callefen.etheria.handlers.SoundsHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class PacketDungeonResponse {
    private final ResourceLocation location;
    private final boolean inDungeon;

    public PacketDungeonResponse(ResourceLocation location, boolean inDungeon) {
        this.inDungeon = inDungeon;
        this.location = location;
    }

    public PacketDungeonResponse(FriendlyByteBuf buf) {
        this.inDungeon = buf.readBoolean();
        this.location = buf.m_130281_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(inDungeon);
        buf.m_130085_(location);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The update is queued onto the main game thread instead of running on the network thread
        // that delivers the packet.
        ctx.get().enqueueWork(this::handleClient);
        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        SoundsHandler.updateIsActive(location, inDungeon);
    }
}
