package it.callefen.etheria.client.gui.data;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Looping music that fades in and out.
 */
public class MiconMusicInstance extends AbstractTickableSoundInstance {

    private final float maxVolume;
    private final int fadeIn;
    private final int fadeOut;
    // tick trascorsi dall'avvio della musica
    private int elapsedTicks = 0;
    // <0 = nessun fade-out richiesto; altrimenti quanti tick di fade-out sono passati
    private int closeTicks = -1;

    public MiconMusicInstance(SoundEvent soundEvent, float volume, float pitch, int fadeIn, int fadeOut) {
        super(soundEvent, SoundSource.MASTER, RandomSource.m_216327_());
        this.maxVolume = volume;
        // volume iniziale basso, poi sale col fade-in
        this.f_119573_ = volume * 0.02F;
        this.f_119574_ = pitch;
        // Clamped to at least 1 tick so the ratios in m_7788_ stay finite.
        this.fadeIn = Math.max(1, fadeIn);
        this.fadeOut = Math.max(1, fadeOut);
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119578_ = false;
        this.f_119579_ = 0;
    }

    /** Asks the music to fade out, then stops by itself. */
    public void close() {
        // Later calls do not restart a fade already running.
        if (closeTicks < 0) closeTicks = 0;
    }

    @Override
    public void m_7788_() {
        elapsedTicks++;
        // With fadeIn 20, tick 10 gives factor 0.5. After close with fadeOut 40, closeTicks 10
        // multiplies it by 0.75.
        float factor = Math.min(1.0F, (float) elapsedTicks / this.fadeIn);
        if (closeTicks >= 0) {
            closeTicks++;
            factor *= Math.max(0.0F, 1.0F - (float) closeTicks / this.fadeOut);
        }
        this.f_119573_ = this.maxVolume * factor;
        // When closeTicks reaches fadeOut the factor is 0 and m_119609_ is called.
        if (closeTicks >= this.fadeOut) this.m_119609_();
    }

}
