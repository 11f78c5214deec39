// Replacement for the ethecore core library: it.callefen.ethecore.systems.vfx.data.FogData (a coloured fog sphere).
package it.callefen.ethecore.systems.vfx.data;

import it.callefen.ethecore.systems.vfx.data.base.IVFXData;

import java.awt.Color;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** A fog of {@code radius} blocks around {@code center}, shading from one colour to another, for {@code duration} ticks. */
public class FogData implements IVFXData {

    public static final String TYPE = "fog";

    private final Vec3 center;
    private final float radius;
    private final Color startColor;
    private final Color endColor;
    private final int duration;

    public FogData(Vec3 center, float radius, Color startColor, Color endColor, int duration) {
        this.center = center;
        this.radius = radius;
        this.startColor = startColor;
        this.endColor = endColor;
        this.duration = duration;
    }

    /** Reads what {@link #write} wrote. */
    public FogData(FriendlyByteBuf buf) {
        this(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()), buf.readFloat(),
                new Color(buf.readInt(), true), new Color(buf.readInt(), true), buf.readInt());
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(center.f_82479_);
        buf.writeDouble(center.f_82480_);
        buf.writeDouble(center.f_82481_);
        buf.writeFloat(radius);
        buf.writeInt(startColor.getRGB());
        buf.writeInt(endColor.getRGB());
        buf.writeInt(duration);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Vec3 getOrigin() {
        return center;
    }

    @Override
    public int getDuration() {
        return duration;
    }
}
