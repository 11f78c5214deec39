// Replacement for the ethecore core library: it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData (a glowing smoke particle's options).
package it.callefen.ethecore.systems.particles.data;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.ethecore.systems.particles.EthecoreParticleTypes;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Options of the {@code ethecore:glow_smoke} particle: colour (RGB int), size, lifetime in ticks,
 * rotation speed, glow intensity, slowdown (motion factor per tick, 1 = none), and the flags
 * staticSize, optimized and physic.
 */
public class GlowSmokeParticleData implements ParticleOptions {

    public static final Codec<GlowSmokeParticleData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("rgbColor").forGetter(GlowSmokeParticleData::getRgbColor),
            Codec.FLOAT.fieldOf("size").forGetter(GlowSmokeParticleData::getSize),
            Codec.INT.fieldOf("lifetime").forGetter(GlowSmokeParticleData::getLifetime),
            Codec.FLOAT.fieldOf("rotationSpeed").forGetter(GlowSmokeParticleData::getRotationSpeed),
            Codec.FLOAT.fieldOf("intensity").forGetter(GlowSmokeParticleData::getIntensity),
            Codec.FLOAT.fieldOf("slowdown").forGetter(GlowSmokeParticleData::getSlowdown),
            Codec.BOOL.fieldOf("staticSize").forGetter(GlowSmokeParticleData::isStaticSize),
            Codec.BOOL.fieldOf("optimized").forGetter(GlowSmokeParticleData::isOptimized),
            Codec.BOOL.fieldOf("physic").forGetter(GlowSmokeParticleData::isPhysic)
    ).apply(instance, GlowSmokeParticleData::new));

    public static final ParticleOptions.Deserializer<GlowSmokeParticleData> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public GlowSmokeParticleData m_5739_(ParticleType<GlowSmokeParticleData> type, StringReader reader) throws CommandSyntaxException {
            reader.expect(' ');
            int rgb = reader.readInt();
            reader.expect(' ');
            float size = reader.readFloat();
            reader.expect(' ');
            int lifetime = reader.readInt();
            reader.expect(' ');
            float rotation = reader.readFloat();
            reader.expect(' ');
            float intensity = reader.readFloat();
            reader.expect(' ');
            float slowdown = reader.readFloat();
            reader.expect(' ');
            boolean staticSize = reader.readBoolean();
            reader.expect(' ');
            boolean optimized = reader.readBoolean();
            reader.expect(' ');
            boolean physic = reader.readBoolean();
            return new GlowSmokeParticleData(rgb, size, lifetime, rotation, intensity, slowdown, staticSize, optimized, physic);
        }

        @Override
        public GlowSmokeParticleData m_6507_(ParticleType<GlowSmokeParticleData> type, FriendlyByteBuf buf) {
            return new GlowSmokeParticleData(buf.readInt(), buf.readFloat(), buf.readInt(), buf.readFloat(), buf.readFloat(),
                    buf.readFloat(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        }
    };

    private final int rgbColor;
    private final float size;
    private final int lifetime;
    private final float rotationSpeed;
    private final float intensity;
    private final float slowdown;
    private final boolean staticSize;
    private final boolean optimized;
    private final boolean physic;

    public GlowSmokeParticleData(int rgbColor, float size, int lifetime, float rotationSpeed, float intensity, float slowdown,
                                 boolean staticSize, boolean optimized, boolean physic) {
        this.rgbColor = rgbColor;
        this.size = size;
        this.lifetime = lifetime;
        this.rotationSpeed = rotationSpeed;
        this.intensity = intensity;
        this.slowdown = slowdown;
        this.staticSize = staticSize;
        this.optimized = optimized;
        this.physic = physic;
    }

    /** Slowdown 1 (motion kept). */
    public GlowSmokeParticleData(int rgbColor, float size, int lifetime, float rotationSpeed, float intensity,
                                 boolean staticSize, boolean optimized, boolean physic) {
        this(rgbColor, size, lifetime, rotationSpeed, intensity, 1f, staticSize, optimized, physic);
    }

    /** Intensity 1, slowdown 1, static size, optimized, no physics. */
    public GlowSmokeParticleData(Color color, float size, int lifetime, float rotationSpeed) {
        this(color.getRGB(), size, lifetime, rotationSpeed, 1f, 1f, true, true, false);
    }

    public int getRgbColor() {
        return rgbColor;
    }

    public float getSize() {
        return size;
    }

    public int getLifetime() {
        return lifetime;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getSlowdown() {
        return slowdown;
    }

    public boolean isStaticSize() {
        return staticSize;
    }

    public boolean isOptimized() {
        return optimized;
    }

    public boolean isPhysic() {
        return physic;
    }

    @Override
    public ParticleType<GlowSmokeParticleData> m_6012_() {
        return EthecoreParticleTypes.GLOW_SMOKE;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeInt(rgbColor);
        buf.writeFloat(size);
        buf.writeInt(lifetime);
        buf.writeFloat(rotationSpeed);
        buf.writeFloat(intensity);
        buf.writeFloat(slowdown);
        buf.writeBoolean(staticSize);
        buf.writeBoolean(optimized);
        buf.writeBoolean(physic);
    }

    @Override
    public String m_5942_() {
        return String.format(Locale.ROOT, "ethecore:glow_smoke %d %.2f %d %.2f %.2f %.2f %b %b %b",
                rgbColor, size, lifetime, rotationSpeed, intensity, slowdown, staticSize, optimized, physic);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GlowSmokeParticleData d)) return false;
        return rgbColor == d.rgbColor && Float.compare(size, d.size) == 0 && lifetime == d.lifetime
                && Float.compare(rotationSpeed, d.rotationSpeed) == 0 && Float.compare(intensity, d.intensity) == 0
                && Float.compare(slowdown, d.slowdown) == 0 && staticSize == d.staticSize && optimized == d.optimized
                && physic == d.physic;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(rgbColor, size, lifetime, rotationSpeed, intensity, slowdown, staticSize, optimized, physic);
    }
}
