/*
 * Static registry of parsed animation maps keyed by resource location; lookups accept paths with
 * or without the ".animation.json" suffix.
 */
package it.callefen.etheria.bbanimations.animations;

import it.callefen.etheria.bbanimations.animations.data.Animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AnimationStorage {
    private static final Map<ResourceLocation, Map<String, Animation>> STORAGE = new HashMap<>();

    public static void storeAnimation(ResourceLocation key, Map<String, Animation> geometryData) {
        // A later store under the same key replaces the earlier map.
        STORAGE.put(key, geometryData);
    }

    public static Map<String, Animation> getAnimations(ResourceLocation path) {
        // A bare path such as ns:mob is looked up as ns:mob.animation.json; a miss yields an empty
        // map, and a hit returns a fresh HashMap copy.
        if(!path.m_135815_().endsWith(".animation.json")) {
            Map<String, Animation> stored = STORAGE.get(new ResourceLocation(path.m_135827_(), path.m_135815_() + ".animation.json"));
            if(stored != null) return new HashMap<>(stored);
            return new HashMap<>();
        }
        else {
            if(STORAGE.get(path) != null) return new HashMap<>(STORAGE.get(path));
            return new HashMap<>();
        }

    }

    /**
     * Applies the same suffix rule, returning one animation by key.
     */
    public static Animation getAnimation(ResourceLocation path, String key) {
        if(!path.m_135815_().endsWith(".animation.json")) {
            return STORAGE.get(new ResourceLocation(path.m_135827_(), path.m_135815_() + ".animation.json")).get(key);
        }
        else return STORAGE.get(path).get(key);
    }
}
