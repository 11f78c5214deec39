// Replacement for the ethecore core library: it.callefen.ethecore.systems.particles.data.GlowingParticleData (a glowing particle's options).
package it.callefen.ethecore.systems.particles.data;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.ethecore.systems.particles.EthecoreParticleTypes;

import java.awt.Color;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;

/** Options of the {@code ethecore:glowing} particle: colour (RGB int), size, lifespan in ticks, rotation speed. */
public class GlowingParticleData implements ParticleOptions {

    public static final Codec<GlowingParticleData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("rgbColor").forGetter(GlowingParticleData::getRgbColor),
            Codec.FLOAT.fieldOf("size").forGetter(GlowingParticleData::getSize),
            Codec.INT.fieldOf("lifespan").forGetter(GlowingParticleData::getLifespan),
            Codec.FLOAT.fieldOf("rotationSpeed").forGetter(GlowingParticleData::getRotationSpeed)
    ).apply(instance, GlowingParticleData::new));

    public static final ParticleOptions.Deserializer<GlowingParticleData> DESERIALIZER = new ParticleOptions.Deserializer<>() {
        @Override
        public GlowingParticleData m_5739_(ParticleType<GlowingParticleData> type, StringReader reader) throws CommandSyntaxException {
            reader.expect(' ');
            int rgb = reader.readInt();
            reader.expect(' ');
            float size = reader.readFloat();
            reader.expect(' ');
            int lifespan = reader.readInt();
            reader.expect(' ');
            float rotation = reader.readFloat();
            return new GlowingParticleData(rgb, size, lifespan, rotation);
        }

        @Override
        public GlowingParticleData m_6507_(ParticleType<GlowingParticleData> type, FriendlyByteBuf buf) {
            return new GlowingParticleData(buf.readInt(), buf.readFloat(), buf.readInt(), buf.readFloat());
        }
    };

    private final int rgbColor;
    private final float size;
    private final int lifespan;
    private final float rotationSpeed;

    public GlowingParticleData(Color color, float size, int lifespan, float rotationSpeed) {
        this(color.getRGB(), size, lifespan, rotationSpeed);
    }

    public GlowingParticleData(int rgbColor, float size, int lifespan, float rotationSpeed) {
        this.rgbColor = rgbColor;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
    }

    public int getRgbColor() {
        return rgbColor;
    }

    public float getSize() {
        return size;
    }

    public int getLifespan() {
        return lifespan;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    @Override
    public ParticleType<GlowingParticleData> m_6012_() {
        return EthecoreParticleTypes.GLOWING;
    }

    @Override
    public void m_7711_(FriendlyByteBuf buf) {
        buf.writeInt(rgbColor);
        buf.writeFloat(size);
        buf.writeInt(lifespan);
        buf.writeFloat(rotationSpeed);
    }

    @Override
    public String m_5942_() {
        return String.format(Locale.ROOT, "ethecore:glowing %d %.2f %d %.2f", rgbColor, size, lifespan, rotationSpeed);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GlowingParticleData d)) return false;
        return rgbColor == d.rgbColor && Float.compare(size, d.size) == 0 && lifespan == d.lifespan
                && Float.compare(rotationSpeed, d.rotationSpeed) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(rgbColor, size, lifespan, rotationSpeed);
    }
}
