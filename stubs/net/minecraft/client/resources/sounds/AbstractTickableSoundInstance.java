// Stand-in for Minecraft 1.20.1: net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (a sound that ticks until it stops itself).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    @Override
    public boolean m_7801_() { return stopped; }

    /** Stops the sound; the sound manager drops it at its next tick. */
    protected final void m_119609_() {
        this.stopped = true;
        this.f_119578_ = false;
    }
}
