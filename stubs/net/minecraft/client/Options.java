// Stand-in for Minecraft 1.20.1: net.minecraft.client.Options (client settings with their default values; key mappings registered here).
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

/** Client settings with plain defaults. {@link #f_92059_} holds every key mapping, the mod's ones appended by RegisterKeyMappingsEvent. */
public class Options {
    /** All key mappings known to the client. */
    public KeyMapping[] f_92059_ = new KeyMapping[0];
    /** The selected language code. */
    public String f_92075_ = "en_us";

    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final Map<SoundSource, Float> volumes = new HashMap<>();

    /** Field of view in degrees. */
    public OptionInstance<Integer> m_231837_() { return fov; }

    /** The render distance actually used, in chunks. */
    public int m_193772_() { return renderDistance.m_231551_(); }

    /** Volume of a sound category, 0..1 (1 by default). */
    public float m_92147_(SoundSource source) { return volumes.getOrDefault(source, 1.0F); }

    /** Appends a key mapping (what Forge's RegisterKeyMappingsEvent does). */
    public void addKeyMapping(KeyMapping mapping) {
        KeyMapping[] grown = java.util.Arrays.copyOf(f_92059_, f_92059_.length + 1);
        grown[f_92059_.length] = mapping;
        f_92059_ = grown;
    }
}
