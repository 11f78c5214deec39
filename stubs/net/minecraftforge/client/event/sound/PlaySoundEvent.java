// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.client.event.sound.PlaySoundEvent (posted when a sound is about to play; a listener may replace it or set null to drop it).
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundManager manager;
    private final SoundInstance originalSound;
    private final String name;
    private SoundInstance sound;

    public PlaySoundEvent(SoundManager manager, SoundInstance sound) {
        this.manager = manager;
        this.originalSound = sound;
        this.name = sound.m_7904_().m_135815_();
        this.sound = sound;
    }

    /** The sound's path, e.g. "weather.rain". */
    public String getName() { return name; }

    /** The sound that will play (null: none). */
    public SoundInstance getSound() { return sound; }

    public void setSound(SoundInstance sound) { this.sound = sound; }
}
