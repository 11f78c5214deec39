/*
 * Sends one particle with a position and a velocity to the client, which adds it to its current
 * level on the main thread. The buffer layout is the particle type's registry entry, the
 * particle's own data, then six doubles: x, y, z and the three velocity components. The reading
 * constructor and encode must keep that exact order, since nothing in the stream marks where a
 * field starts.
 */
package it.callefen.etheria.network.packets;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

public class ParticleSpawnerPacket {
    private final ParticleOptions particleData;
    private final double x;
    private final double y;
    private final double z;
    private final double xd;
    private final double yd;
    private final double zd;

    public ParticleSpawnerPacket(FriendlyByteBuf buffer) {
        ParticleType<?> particleType = buffer.m_236816_(BuiltInRegistries.f_257034_);
        // If the registry lookup yields null, requireNonNull throws here rather than inside
        // deserializeParticle.
        this.particleData = deserializeParticle(Objects.requireNonNull(particleType), buffer);
        this.x = buffer.readDouble();
        this.y = buffer.readDouble();
        this.z = buffer.readDouble();
        this.xd = buffer.readDouble();
        this.yd = buffer.readDouble();
        this.zd = buffer.readDouble();
    }

    /**
     * Binding the wildcard type to T lets the type's deserializer return options of the same type.
     */
    private <T extends ParticleOptions> T deserializeParticle(ParticleType<T> particleType, FriendlyByteBuf buffer) {
        return particleType.m_123743_().m_6507_(particleType, buffer);
    }

    public ParticleSpawnerPacket(ParticleOptions particleData, double xCoord, double yCoord, double zCoord, double xVelocity, double yVelocity, double zVelocity) {
        this.particleData = particleData;
        this.x = xCoord;
        this.y = yCoord;
        this.z = zCoord;
        this.xd = xVelocity;
        this.yd = yVelocity;
        this.zd = zVelocity;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_236818_(BuiltInRegistries.f_257034_, particleData.m_6012_());
        particleData.m_7711_(buffer);
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeDouble(xd);
        buffer.writeDouble(yd);
        buffer.writeDouble(zd);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(this::handleClient);
        return true;
    }

    @OnlyIn(Dist.CLIENT)
    private void handleClient() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel world = minecraft.f_91073_;
        // Skipped when no client level is loaded or when m_91104_ is true, so the particle is
        // dropped rather than queued.
        if (world != null && !minecraft.m_91104_()) {
            world.m_6493_(particleData, true, x, y, z, xd, yd, zd);
        }
    }
}
