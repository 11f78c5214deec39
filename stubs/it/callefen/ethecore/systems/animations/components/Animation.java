// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.Animation (one named Bedrock animation).
package it.callefen.ethecore.systems.animations.components;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An animation read from a {@code *.animation.json} file: its full key (for example
 * "animation.model.idle"), its length in seconds, the loop mode the file asks for and the bone
 * keyframes.
 */
public class Animation {

    /** The empty animation: no bones, length 0. */
    public static final Animation EMPTY = new Animation("animation.empty", 0f, LoopMode.ONCE, Map.of());

    private final String key;
    private final float length;
    private final LoopMode loop;
    private final Map<String, BoneAnimation> bones;

    public Animation(String key, float length, LoopMode loop, Map<String, BoneAnimation> bones) {
        this.key = key;
        this.length = Math.max(0f, length);
        this.loop = loop == null ? LoopMode.ONCE : loop;
        this.bones = Collections.unmodifiableMap(new LinkedHashMap<>(bones));
    }

    public String getKey() {
        return key;
    }

    /** Length in seconds. */
    public float getAnimationLength() {
        return length;
    }

    public Map<String, BoneAnimation> getBones() {
        return bones;
    }

    /** True when {@code other} is this animation or one with the same key. */
    public boolean same(Animation other) {
        return other != null && (other == this || key.equals(other.key));
    }

    /** True when {@code name} is the full key or its last part. */
    public boolean matches(String name) {
        return name != null && (key.equals(name) || key.endsWith("." + name));
    }

    @Override
    public String toString() {
        return "Animation[" + key + ", " + length + "s]";
    }
}
