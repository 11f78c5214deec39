/*
 * Plays a sound at a fixed point at full volume, then fades it linearly over the last
 * fadeDurationTicks of durationTicks. It stops itself through m_119609_ when time runs out or the
 * volume nears zero. A tick counter drives the fade.
 */
package it.callefen.etheria.epicora.data;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class FadingSoundInstance extends AbstractTickableSoundInstance {
    private final float maxVolume;
    private final int totalDuration;
    private final int fadeDuration;
    private int elapsedTicks = 0;

    public FadingSoundInstance(SoundEvent soundEvent, SoundSource source, Vec3 pos, float volume, float pitch, int durationTicks, int fadeDurationTicks) {
        super(soundEvent, source, RandomSource.m_216327_());

        this.f_119575_ = pos.f_82479_;
        this.f_119576_ = pos.f_82480_;
        this.f_119577_ = pos.f_82481_;

        this.maxVolume = volume;
        this.f_119573_ = volume;
        this.f_119574_ = pitch;

        this.totalDuration = durationTicks;
        // Kept at least 1 so the fade progress never divides by zero.
        this.fadeDuration = Math.max(1, fadeDurationTicks);

        this.f_119579_ = 0;
        this.f_119578_ = false;
    }

    @Override
    public void m_7788_() {
        this.elapsedTicks++;

        int startFadingAt = this.totalDuration - this.fadeDuration;

        // With a duration of 100 and a fade of 20, fading starts at tick 80, and at tick 90
        // progress is 0.5, so the volume is half of maxVolume. If the fade exceeds the duration,
        // the start is negative and fading begins on the first tick.
        if (this.elapsedTicks >= startFadingAt) {

            float progress = (float) (this.elapsedTicks - startFadingAt) / (float) this.fadeDuration;

            this.f_119573_ = this.maxVolume * Math.max(0f, 1f - progress);
        }

        // Stops at totalDuration, or earlier once the volume is 0.005 or less.
        if (this.elapsedTicks >= this.totalDuration || this.f_119573_ <= 0.005f) {
            this.m_119609_();
        }
    }
}
