// Stand-in for Minecraft 1.20.1: net.minecraft.client.sounds.SoundManager (keeps the sounds "playing"; nothing is heard).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Keeps the list of sounds playing. {@link #m_120367_} posts Forge's PlaySoundEvent (a listener may
 * replace or drop the sound) and keeps the result; a non-looping sound that does not tick stays
 * until the next {@link #m_120389_} tick; tickable sounds tick there until they stop. Paused
 * sounds ({@link #m_120391_}) stay active but do not tick until {@link #m_120407_}.
 */
public class SoundManager {
    private final List<SoundInstance> playing = new CopyOnWriteArrayList<>();
    private final Set<SoundInstance> paused = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private final Map<SoundSource, Float> sourceVolumes = new ConcurrentHashMap<>();

    /** Plays a sound (kept in the playing list). */
    public void m_120367_(SoundInstance sound) {
        if (sound == null) return;
        PlaySoundEvent event = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance result = event.getSound();
        if (result != null && !playing.contains(result)) playing.add(result);
    }

    /** Stops one sound. */
    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
        paused.remove(sound);
    }

    /** Pauses every sound playing now (they stay active); sounds played later are not paused. */
    public void m_120391_() { paused.addAll(playing); }

    /** Resumes the paused sounds. */
    public void m_120407_() { paused.clear(); }

    /** Sets the volume the sounds of a category play at (the setting itself is unchanged). */
    public void m_120358_(SoundSource source, float volume) { sourceVolumes.put(source, volume); }

    /** Whether the sound is playing. */
    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }

    /** One client tick: tickable sounds tick and the stopped or finished ones are dropped. */
    public void m_120389_(boolean gamePaused) {
        if (gamePaused) return;
        for (SoundInstance s : new ArrayList<>(playing)) {
            if (paused.contains(s)) continue;
            if (s instanceof TickableSoundInstance t) {
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) m_120399_(s);
            } else if (!s.m_7775_()) {
                m_120399_(s);
            }
        }
    }
}
