/*
 * Holds the eight settings of a block particle and converts them in three forms. CODEC uses named
 * keys, and the shrinking flag is stored under the key staticSize. m_7711_ writes a binary buffer
 * that DESERIALIZER.m_6507_ reads back in the same order. m_5942_ writes a space-separated string,
 * and DESERIALIZER.m_5739_ parses the values that follow the type key. Constructors that leave
 * values out default alpha to 1 and shrinking to true, while optimized and physic keep their
 * initializers unless changed by the chained setters.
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
public class BlockParticleData implements ParticleOptions {
    /**
     * Packed color int. The Color constructors store Color.getRGB(), which also carries the alpha
     * byte in the top bits, so opaque white is stored as -1.
     */
    private final int rgbColor;
    private final float size;
    private final int lifespan;
    private final float rotationSpeed;
    private final float alpha;
    private final boolean shrinking;
    /**
     * These initializers supply the values for every constructor except the full eight-argument
     * one.
     */
    private boolean optimized = true;
    private boolean physic = false;

    /**
     * The fieldOf names are the stored keys, so renaming one breaks reading previously encoded data.
     */
    public static final Codec<BlockParticleData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.INT.fieldOf("rgbColor").forGetter(data -> data.rgbColor),
                    Codec.FLOAT.fieldOf("size").forGetter(data -> data.size),
                    Codec.INT.fieldOf("lifespan").forGetter(data -> data.lifespan),
                    Codec.FLOAT.fieldOf("rotationSpeed").forGetter(data -> data.rotationSpeed),
                    Codec.FLOAT.fieldOf("alpha").forGetter(data -> data.alpha),
                    Codec.BOOL.fieldOf("staticSize").forGetter(data -> data.shrinking),
                    Codec.BOOL.fieldOf("optimized").forGetter(data -> data.optimized),
                    Codec.BOOL.fieldOf("physic").forGetter(data -> data.physic)
            ).apply(instance, (rgbColor, size, lifespan, rotationSpeed, alpha, shrinking, optimized, physic) ->
                    new BlockParticleData(rgbColor, size, lifespan, rotationSpeed, alpha, shrinking, optimized, physic)
            )
    );

    /**
     * m_5739_ reads whitespace-separated values in the order m_5942_ prints them; a missing or
     * malformed value makes the StringReader throw CommandSyntaxException.
     */
    public static final Deserializer<BlockParticleData> DESERIALIZER = new Deserializer<>() {
        @Nonnull
        @Override
        public BlockParticleData m_5739_(@Nonnull ParticleType<BlockParticleData> type, @Nonnull StringReader reader) throws CommandSyntaxException {
            reader.skipWhitespace();
            // Read as a signed int, which matches the printed form of rgbColor, including negative
            // values such as -1.
            int color = reader.readInt();
            reader.skipWhitespace();
            float size = reader.readFloat();
            reader.skipWhitespace();
            int life = reader.readInt();
            reader.skipWhitespace();
            float rot = reader.readFloat();
            reader.skipWhitespace();
            float alpha = reader.readFloat();
            reader.skipWhitespace();
            boolean shrinking = reader.readBoolean();
            reader.skipWhitespace();
            boolean isOpt = reader.readBoolean();
            reader.skipWhitespace();
            boolean hasPhys = reader.readBoolean();
            return new BlockParticleData(color, size, life, rot, alpha, shrinking, isOpt, hasPhys);
        }

        @Override
        @NotNull
        public BlockParticleData m_6507_(@Nonnull ParticleType<BlockParticleData> type, FriendlyByteBuf buffer) {
            // The order must match m_7711_ exactly, because the buffer carries no field names.
            int rgbColor = buffer.readInt();
            float size = buffer.readFloat();
            int lifespan = buffer.readInt();
            float rotationSpeed = buffer.readFloat();
            float alpha = buffer.readFloat();
            boolean shrinking = buffer.readBoolean();
            boolean optimized = buffer.readBoolean();
            boolean physic = buffer.readBoolean();
            return new BlockParticleData(rgbColor, size, lifespan, rotationSpeed, alpha, shrinking, optimized, physic);
        }
    };

    /**
     * The only shorter constructor that takes an explicit alpha; shrinking is fixed to true.
     */
    public BlockParticleData(int color, float size, int lifespan, float rotationSpeed, float alpha) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = alpha;
        this.shrinking = true;
    }

    public BlockParticleData(Color color, float size, int lifespan, float rotationSpeed) {
        this.rgbColor = color.getRGB();
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1f;
        this.shrinking = true;
    }

    public BlockParticleData(int color, float size, int lifespan, float rotationSpeed) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1f;
        this.shrinking = true;
    }

    public BlockParticleData(Color color, float size, int lifespan, float rotationSpeed, boolean shrinking) {
        this.rgbColor = color.getRGB();
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1f;
        this.shrinking = shrinking;
    }

    public BlockParticleData(int color, float size, int lifespan, float rotationSpeed, boolean shrinking) {
        this.rgbColor = color;
        this.size = size;
        this.lifespan = lifespan;
        this.rotationSpeed = rotationSpeed;
        this.alpha = 1f;
        this.shrinking = shrinking;
    }

    /**
     * The only constructor that sets optimized and physic; CODEC and both deserializer paths use
     * it.
     */
    public BlockParticleData(int color, float size, int lifespan, float rotationSpeed, float alpha, boolean shrinking, boolean optimized, boolean physic) {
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
     * Returns this, so it can be chained after a constructor, e.g. new BlockParticleData(c, 0.2f,
     * 20, 0.1f).setOptimized(false).setPhysic(true).
     */
    public BlockParticleData setOptimized(boolean optimized) {
        this.optimized = optimized;
        return this;
    }

    public BlockParticleData setPhysic(boolean physic) {
        this.physic = physic;
        return this;
    }

    @Nonnull
    @Override
    public ParticleType<BlockParticleData> m_6012_() { return ParticleRegistry.BLOCK_PARTICLE.get(); }

    @Override
    public void m_7711_(FriendlyByteBuf buffer) {
        // Eight values in the order m_6507_ reads them; adding a field means changing both
        // methods.
        buffer.writeInt(rgbColor);
        buffer.writeFloat(size);
        buffer.writeInt(lifespan);
        buffer.writeFloat(rotationSpeed);
        buffer.writeFloat(alpha);
        buffer.writeBoolean(shrinking);
        buffer.writeBoolean(optimized);
        buffer.writeBoolean(physic);
    }

    @Nonnull
    @Override
    public String m_5942_() {
        StringBuilder sb = new StringBuilder();
        // Starts with the registry key of the type; m_5739_ starts reading at the color, so the
        // key is not part of what it parses.
        sb.append(ForgeRegistries.PARTICLE_TYPES.getKey(m_6012_()));
        sb.append(' ').append(rgbColor);
        // Locale.ROOT keeps the decimal separator a dot, which readFloat accepts. Two decimals
        // with half-up rounding turn a size of 0.125 into 0.13, so the text form can lose
        // precision.
        sb.append(' ').append(String.format(Locale.ROOT, "%.2f", size));
        sb.append(' ').append(lifespan);
        sb.append(' ').append(String.format(Locale.ROOT, "%.2f", rotationSpeed));
        sb.append(' ').append(String.format(Locale.ROOT, "%.2f", alpha));
        sb.append(' ').append(shrinking);
        sb.append(' ').append(optimized);
        sb.append(' ').append(physic);
        return sb.toString();
    }
}
