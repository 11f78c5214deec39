/*
 * Sends a named particle effect, a center position and a list of mixed arguments to the client,
 * where EtheriaParticles.onClient runs it with the player's level. encode tags each argument with
 * a one-byte type code and the buffer constructor switches on that code, so the two lists of codes
 * must stay in step. Level arguments are dropped on the way out and not restored. The client's own
 * level is passed to onClient instead.
 */
package it.callefen.etheria.network.packets;

import it.callefen.ethecore.systems.network.base.AutoPacket;
import it.callefen.ethecore.systems.network.base.IPacket;
import it.callefen.etheria.utils.EtheriaParticles;

import java.awt.Color;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

@AutoPacket
public class ParticlePacketOpt implements IPacket {

    private final String methodName;
    private final Vec3 centerPos;
    /**
     * May hold Integer, Float, Double, Boolean, Long, Vec3, Color, ParticleOptions or Level
     * values; encode throws for any other type.
     */
    private final Object[] args;

    public ParticlePacketOpt(String methodName, Vec3 centerPos, Object[] args) {
        this.methodName = methodName;
        this.centerPos = centerPos;
        this.args = args;
    }

    public ParticlePacketOpt(FriendlyByteBuf buf) {
        this.methodName = buf.m_130277_();
        this.centerPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        // The count written by encode leaves out Level entries, so this array can be shorter than
        // the sender's.
        var size = buf.readInt();
        this.args = new Object[size];

        for (var i = 0; i < size; i++) {
            // Codes: 0 int, 1 float, 2 double, 3 boolean, 4 long, 5 Vec3, 6 Color, 7 particle. A
            // code outside 0 to 7 matches no case, leaves the entry null and reads no payload.
            var type = buf.readByte();
            switch (type) {
                case 0:
                    this.args[i] = buf.readInt();
                    break;
                case 1:
                    this.args[i] = buf.readFloat();
                    break;
                case 2:
                    this.args[i] = buf.readDouble();
                    break;
                case 3:
                    this.args[i] = buf.readBoolean();
                    break;
                case 4:
                    this.args[i] = buf.readLong();
                    break;
                case 5:
                    this.args[i] = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                    break;
                case 6:
                    // The one-int Color constructor keeps only the red, green and blue bytes of
                    // getRGB's value, so alpha arrives as 255.
                    this.args[i] = new Color(buf.readInt());
                    break;
                case 7:
                    this.args[i] = readParticle(buf);
                    break;
            }
        }
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(this.methodName);
        buf.writeDouble(this.centerPos.f_82479_);
        buf.writeDouble(this.centerPos.f_82480_);
        buf.writeDouble(this.centerPos.f_82481_);

        // Counted in a first pass because the length must be written before the entries; for
        // example args {level, 1, 2.0f} writes a count of 2.
        var count = 0;
        for (var arg : this.args) {
            if (!(arg instanceof Level))
                count++;
        }
        buf.writeInt(count);
        for (var arg : this.args) {
            if (arg instanceof Integer i) {
                buf.writeByte(0);
                buf.writeInt(i);
            } else if (arg instanceof Float f) {
                buf.writeByte(1);
                buf.writeFloat(f);
            } else if (arg instanceof Double d) {
                buf.writeByte(2);
                buf.writeDouble(d);
            } else if (arg instanceof Boolean b) {
                buf.writeByte(3);
                buf.writeBoolean(b);
            } else if (arg instanceof Long l) {
                buf.writeByte(4);
                buf.writeLong(l);
            } else if (arg instanceof Vec3 v) {
                buf.writeByte(5);
                buf.writeDouble(v.f_82479_);
                buf.writeDouble(v.f_82480_);
                buf.writeDouble(v.f_82481_);
            } else if (arg instanceof Color c) {
                buf.writeByte(6);
                buf.writeInt(c.getRGB());
            } else if (arg instanceof ParticleOptions p) {
                buf.writeByte(7);
                writeParticle(buf, p);
            } else if (arg instanceof Level) {
                // skip level
            } else {
                // The message is just the argument's class. A null argument fails earlier with a
                // NullPointerException from getClass.
                throw new IllegalArgumentException("" + arg.getClass());
            }
        }
    }

    /**
     * Writes the particle type's registry entry, then lets the options write their own data;
     * readParticle reads back in the same order.
     */
    private static void writeParticle(FriendlyByteBuf buf, ParticleOptions options) {
        buf.m_236818_(BuiltInRegistries.f_257034_, options.m_6012_());
        options.m_7711_(buf);
    }

    private static ParticleOptions readParticle(FriendlyByteBuf buf) {
        // Reading the type first is what tells readParticleHelper which deserializer to use for
        // the bytes that follow.
        ParticleType<?> particleType = buf.m_236816_(BuiltInRegistries.f_257034_);
        return readParticleHelper(buf, particleType);
    }

    /**
     * The generic method binds the wildcard type to T so the type and its deserializer can be
     * passed together.
     */
    private static <T extends ParticleOptions> T readParticleHelper(FriendlyByteBuf buf, ParticleType<T> particleType) {
        return particleType.m_123743_().m_6507_(particleType, buf);
    }

    @Override
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        var context = contextSupplier.get();
        // The nested lambdas keep ClientHandler, which touches Minecraft, from being loaded unless
        // this runs on the client dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.handle(this.methodName, this.args)));
        context.setPacketHandled(true);
    }

    private static class ClientHandler {
        private static void handle(String methodName, Object[] args) {
            var player = Minecraft.m_91087_().f_91074_;
            // Nothing happens unless a local player exists and its level passes the m_5776_ check.
            if (player != null && player.m_9236_().m_5776_())
                EtheriaParticles.onClient(player.m_9236_(), methodName, args);
        }
    }
}
