// Stand-in for Minecraft 1.20.1: net.minecraft.core.particles.ParticleOptions (particle data: its type, written to a packet buffer and read back by the type's deserializer).
package net.minecraft.core.particles;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.FriendlyByteBuf;

public interface ParticleOptions {
    ParticleType<?> m_6012_();

    void m_7711_(FriendlyByteBuf buffer);

    String m_5942_();

    /** Reads particle data of a type back from a command string or a packet buffer. */
    interface Deserializer<T extends ParticleOptions> {
        T m_5739_(ParticleType<T> type, StringReader reader) throws CommandSyntaxException;

        T m_6507_(ParticleType<T> type, FriendlyByteBuf buffer);
    }
}
