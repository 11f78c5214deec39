// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.network.NetworkHooks (the entity spawn packet; it only carries the entity here).
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    /** A spawn packet naming the entity. */
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity);
    }

    /** Forge's spawn message: the entity to create on the client. */
    public record SpawnEntity(Entity entity) implements Packet<ClientGamePacketListener> {
    }
}
