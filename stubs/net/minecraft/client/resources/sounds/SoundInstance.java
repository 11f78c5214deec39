// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.sounds.SoundInstance (a sound to play: what, where, how loud).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** A random source for a new sound instance. */
    static RandomSource m_235150_() { return RandomSource.m_216327_(); }

    /** The sound event's id. */
    ResourceLocation m_7904_();

    boolean m_7775_();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
