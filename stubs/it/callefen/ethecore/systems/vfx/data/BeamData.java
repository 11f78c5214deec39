// Replacement for the ethecore core library: it.callefen.ethecore.systems.vfx.data.BeamData (a beam between two points).
package it.callefen.ethecore.systems.vfx.data;

import it.callefen.ethecore.systems.vfx.data.base.IVFXData;

import java.awt.Color;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * A beam from {@code start} to {@code end}, coloured from {@code startColor} to {@code endColor},
 * {@code width} blocks wide for {@code duration} ticks, drawn in a {@link BeamStyle}. The two
 * trailing factors are an opacity (1 = opaque) and a pulse strength (0 = steady); the short
 * constructor uses 1 and 0. The origin is the start point.
 */
public class BeamData implements IVFXData {

    public enum BeamStyle {
        STATIC,
        LATERAL,
        CROSS_LATERAL
    }

    public static final String TYPE = "beam";

    private final Vec3 start;
    private final Vec3 end;
    private final Color startColor;
    private final Color endColor;
    private final float width;
    private final int duration;
    private final BeamStyle style;
    private final float alpha;
    private final float pulse;

    public BeamData(Vec3 start, Vec3 end, Color startColor, Color endColor, float width, int duration, BeamStyle style, float alpha, float pulse) {
        this.start = start;
        this.end = end;
        this.startColor = startColor;
        this.endColor = endColor;
        this.width = width;
        this.duration = duration;
        this.style = style == null ? BeamStyle.STATIC : style;
        this.alpha = alpha;
        this.pulse = pulse;
    }

    public BeamData(Vec3 start, Vec3 end, Color startColor, Color endColor, float width, int duration, BeamStyle style) {
        this(start, end, startColor, endColor, width, duration, style, 1f, 0f);
    }

    /** Reads what {@link #write} wrote. */
    public BeamData(FriendlyByteBuf buf) {
        this(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                new Color(buf.readInt(), true), new Color(buf.readInt(), true),
                buf.readFloat(), buf.readInt(), BeamStyle.values()[buf.readByte()], buf.readFloat(), buf.readFloat());
    }

    @Override
    public void write(FriendlyByteBuf buf) {
        buf.writeDouble(start.f_82479_);
        buf.writeDouble(start.f_82480_);
        buf.writeDouble(start.f_82481_);
        buf.writeDouble(end.f_82479_);
        buf.writeDouble(end.f_82480_);
        buf.writeDouble(end.f_82481_);
        buf.writeInt(startColor.getRGB());
        buf.writeInt(endColor.getRGB());
        buf.writeFloat(width);
        buf.writeInt(duration);
        buf.writeByte(style.ordinal());
        buf.writeFloat(alpha);
        buf.writeFloat(pulse);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Vec3 getOrigin() {
        return start;
    }

    @Override
    public int getDuration() {
        return duration;
    }
}
