/*
 * Holds the parameters of one glowing particle and converts them to and from three forms: a Codec,
 * space-separated command text and a network buffer. CODEC, m_7711_ and the DESERIALIZER's buffer
 * reader all handle the same nine values in one order: colour, size, lifespan, rotation speed,
 * alpha, modify, shrinking, optimized, physic. m_5942_ writes that order as text after the type's
 * registry key, and the DESERIALIZER's text reader parses it back. Lombok's @Data adds a getter
 * for every field, which GlowingParticleProvider reads when it builds the particle.
 */
package it.callefen.etheria.client.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.callefen.etheria.registry.ParticleRegistry;

import java.awt.Color;
import java.util.Locale;

import javax.annotation.Nonnull;

import lombok.Data;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

@Data
public class GlowingParticleData implements ParticleOptions {
    private final int rgbColor;
    private final float size;
    private final int lifespan;
    private final float rotationSpeed;
    private final float alpha;
    /**
     * CODEC stores this flag under the key "staticSize", so data written with CODEC must keep that
     * key. Constructors that don't take the flag set it to true.
     */
    private final boolean shrinking;
    /**
     * These defaults hold only where a constructor doesn't set the field: optimized true, physic
     * false, and modify 1, which leaves motion unscaled.
     */
    private boolean optimized = true;
    private boolean physic = false;
    private float modify = 1f;

    //Codec for serialization
    public static final Codec<GlowingParticleData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("rgbColor").forGetter(data -> data.rgbColor),
            Codec.FLOAT.fieldOf("size").forGetter(data -> data.size),
            Codec.INT.fieldOf("lifespan").forGetter(data -> data.lifespan),
            Codec.FLOAT.fieldOf("rotationSpeed").forGetter(data -> data.rotationSpeed),
            Codec.FLOAT.fieldOf("alpha").forGetter(data -> data.alpha),
            Codec.FLOAT.fieldOf("modify").forGetter(data -> data.modify),
            Codec.BOOL.fieldOf("staticSize").forGetter(data -> data.shrinking),
            Codec.BOOL.fieldOf("optimized").forGetter(data -> data.optimized),
            Codec.BOOL.fieldOf("physic").forGetter(data -> data.physic)
    ).apply(instance, (rgbColor, size, lifespan, rotationSpeed, alpha, modify, shrinking, optimized, physic) ->
            new GlowingParticleData(rgbColor, size, lifespan, rotationSpeed, alpha, modify, shrinking, optimized, physic)));

    //Deserializer for commands and network
    public static final Deserializer<GlowingParticleData> DESERIALIZER = new Deserializer<>() {
        // Parses the text m_5942_ produces. Every value, the first included, is preceded by one
        // space, because m_5942_ puts a space after the registry key. Floats come back from their
        // two-decimal text, so a size of 0.125 returns as 0.13.
        @Override
        @Nonnull
        public GlowingParticleData m_5739_(@Nonnull ParticleType<GlowingParticleData> type, @Nonnull StringReader reader) throws CommandSyntaxException {
            reader.expect(' ');
            int rgbColor = reader.readInt();
            reader.expect(' ');
            float size = reader.readFloat();
            reader.expect(' ');
            int lifespan = reader.readInt();
            reader.expect(' ');
            float rotationSpeed = reader.readFloat();
            reader.expect(' ');
            float alpha = reader.readFloat();
            reader.expect(' ');
            float modify = reader.readFloat();
            reader.expect(' ');
            boolean shrinking = reader.readBoolean();
            reader.expect(' ');
            boolean optimized = reader.readBoolean();
            reader.expect(' ');
            boolean physic = reader.readBoolean();
            return new GlowingParticleData(rgbColor, size, lifespan, rotationSpeed, alpha, modify, shrinking, optimized, physic);

        }

        // Reads in exactly the order m_7711_ writes. The buffer carries no field names, so
        // reordering either side silently swaps values between fields.
        @Override
        @NotNull
        public GlowingParticleData m_6507_(@Nonnull ParticleType<GlowingParticleData> type, FriendlyByteBuf buffer) {
            int rgbColor = buffer.readInt();
            float size = buffer.readFloat();
            int lifespan = buffer.readInt();
            float rotationSpeed = buffer.readFloat();
            float alpha = buffer.readFloat();
            float modify = buffer.readFloat();
            boolean shrinking = buffer.readBoolean();
            boolean optimized = buffer.readBoolean();
            boolean physic = buffer.readBoolean();
            return new GlowingParticleData(rgbColor, size, lifespan, rotationSpeed, alpha, modify, shrinking, optimized, physic);
        }
    };


    // Constructor with default shrinking
    public GlowingParticleData(int color, float size, int lifespan, float rotationSpeed, float alpha) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = alpha;
        this.shrinking = true;
    }

    // Constructor with default alpha and shrinking
    public GlowingParticleData(Color color, float size, int lifespan, float rotationSpeed) {
        // Color.getRGB includes the alpha byte in the top bits, so an opaque red is stored as
        // -65536. GlowingParticleProvider rebuilds it with new Color(int), which drops those bits.
        this.rgbColor = color.getRGB();
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1.0f;
        this.shrinking = true;
    }

    // Constructor with default alpha and shrinking
    public GlowingParticleData(int color, float size, int lifespan, float rotationSpeed) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1.0f;
        this.shrinking = true;
    }

    // Constructor with no  alpha
    public GlowingParticleData(Color color, float size, int lifespan, float rotationSpeed, boolean shrinking) {
        this.rgbColor = color.getRGB();
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1.0f;
        this.shrinking = shrinking;
    }

    // Constructor with no  alpha
    public GlowingParticleData(int color, float size, int lifespan, float rotationSpeed, boolean shrinking) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1.0f;
        this.shrinking = shrinking;
    }

    /**
     * Leaves modify at 1.
     */
    public GlowingParticleData(int color, float size, int lifespan, float rotationSpeed, float alpha, boolean shrinking, boolean optimized, boolean physic) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = alpha;
        this.shrinking = shrinking;
        this.optimized = optimized;
        this.physic = physic;
    }
    /**
     * Takes the values in the same order as CODEC, both readers and m_7711_.
     */
    public GlowingParticleData(int color, float size, int lifespan, float rotationSpeed, float alpha, float modify, boolean shrinking, boolean optimized, boolean physic) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = alpha;
        this.shrinking = shrinking;
        this.optimized = optimized;
        this.physic = physic;
        this.modify = modify;
    }

    /**
     * Returns this so it can be chained onto a constructor call, as setPhysic can.
     */
    public GlowingParticleData setOptimized(boolean optimized) {
        this.optimized = optimized;
        return this;
    }

    public GlowingParticleData setPhysic(boolean physic){
        this.physic = physic;
        return this;
    }


    @Override
    @Nonnull
    public ParticleType<GlowingParticleData> m_6012_() {
        return ParticleRegistry.GLOW_PARTICLE.get();
    }

    /**
     * Writes nine values in a fixed order with no separators or names, so m_6507_ depends on this
     * exact sequence of ints, floats and booleans.
     */
    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        buffer.writeInt(rgbColor);
        buffer.writeFloat(size);
        buffer.writeInt(lifespan);
        buffer.writeFloat(rotationSpeed);
        buffer.writeFloat(alpha);
        buffer.writeFloat(modify);
        buffer.writeBoolean(shrinking);
        buffer.writeBoolean(optimized);
        buffer.writeBoolean(physic);
    }

    @Nonnull
    @Override
    public String m_5942_() {
        // Starts with the type's registry key, then the nine values in the order m_5739_ reads.
        // Floats use two decimals and Locale.ROOT, so the decimal point is a period whatever the
        // system locale.
        StringBuilder sb = new StringBuilder();
        sb.append(ForgeRegistries.PARTICLE_TYPES.getKey(m_6012_()));
        sb.append(' ').append(rgbColor);
        sb.append(' ').append(String.format(Locale.ROOT, "%.2f", size));
        sb.append(' ').append(lifespan);
        sb.append(' ').append(String.format(Locale.ROOT, "%.2f", rotationSpeed));
        sb.append(' ').append(String.format(Locale.ROOT, "%.2f", alpha));
        sb.append(' ').append(String.format(Locale.ROOT, "%.2f", modify));
        sb.append(' ').append(shrinking);
        sb.append(' ').append(optimized);
        sb.append(' ').append(physic);
        return sb.toString();
    }
}
