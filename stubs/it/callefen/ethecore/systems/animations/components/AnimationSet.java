// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.components.AnimationSet (the animations of one file).
package it.callefen.ethecore.systems.animations.components;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * The animations of one {@code *.animation.json} file, by full key. {@link #get(String)} also
 * accepts the last part of a key ("idle" finds "animation.model.idle").
 */
public class AnimationSet {
    private final ResourceLocation location;
    private final Map<String, Animation> animations = new LinkedHashMap<>();

    public AnimationSet(ResourceLocation location, Map<String, Animation> animations) {
        this.location = location;
        if (animations != null) this.animations.putAll(animations);
    }

    public AnimationSet(ResourceLocation location) {
        this(location, null);
    }

    /** The animation by full key, else the first whose key ends with "." + name, else null. */
    public Animation get(String name) {
        if (name == null) return null;
        Animation exact = animations.get(name);
        if (exact != null) return exact;
        for (Animation a : animations.values()) {
            if (a.matches(name)) return a;
        }
        return null;
    }

    /** A copy of the animations by full key. */
    public Map<String, Animation> getAnimations() {
        return new LinkedHashMap<>(animations);
    }

    public Map<String, Animation> view() {
        return Collections.unmodifiableMap(animations);
    }
}
