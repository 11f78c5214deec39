/*
 * Server-to-client packet that applies a velocity vector of three doubles to the local player.
 */
package it.callefen.etheria.network.packets;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class EntityVelocityPacket {
    private final double velocityX;
    private final double velocityY;
    private final double velocityZ;

    /**
     * Reads x, y, z in the same order encode writes them.
     */
    public EntityVelocityPacket(FriendlyByteBuf buf) {
        this.velocityX = buf.readDouble();
        this.velocityY = buf.readDouble();
        this.velocityZ = buf.readDouble();
    }

    public EntityVelocityPacket(double velocityX, double velocityY, double velocityZ) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.velocityZ = velocityZ;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(velocityX);
        buf.writeDouble(velocityY);
        buf.writeDouble(velocityZ);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The client-only handler runs on the main thread via the queue; the packet always reports
        // itself handled.
        ctx.get().enqueueWork(this::handleClient);

        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        // With no local player the velocity is dropped.
        if (Minecraft.m_91087_().f_91074_ != null) {
            Vec3 velocity = new Vec3(velocityX, velocityY, velocityZ);
            Minecraft.m_91087_().f_91074_.m_20256_(velocity);
        }
    }
}
