// Replacement for the ethecore core library: it.callefen.ethecore.systems.animations.AnimationStorage (loaded animation files by location).
package it.callefen.ethecore.systems.animations;

import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.AnimationSet;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Animation sets by location, filled by AnimationsLoader. A file
 * {@code assets/etheria/animations/trial.animation.json} is stored as {@code etheria:animations/trial};
 * look-ups accept the location with or without the {@code .animation.json} suffix, the namespace
 * plus the file name ({@code getAnimations("etheria", "trial")}) or the file name alone
 * ({@code getAnimations("trial")}, first namespace that has it). A set that is not loaded comes
 * back empty (its {@code get} returns null), never null.
 */
public final class AnimationStorage {

    private static final Map<String, AnimationSet> STORAGE = new LinkedHashMap<>();

    private AnimationStorage() {
    }

    public static synchronized void put(ResourceLocation location, AnimationSet set) {
        STORAGE.put(key(location.m_135827_(), location.m_135815_()), set);
    }

    public static synchronized void clear() {
        STORAGE.clear();
    }

    /** The set stored at {@code location} (suffix optional). */
    public static synchronized AnimationSet getAnimationSet(ResourceLocation location) {
        AnimationSet set = STORAGE.get(key(location.m_135827_(), location.m_135815_()));
        return set != null ? set : new AnimationSet(location);
    }

    /** The animations stored at {@code location} by full key (a copy; empty when not loaded). */
    public static Map<String, Animation> getAnimations(ResourceLocation location) {
        return getAnimationSet(location).getAnimations();
    }

    /** The set named {@code name} (file name without suffix, or a path below the folder) in {@code namespace}. */
    public static synchronized AnimationSet getAnimations(String namespace, String name) {
        String wanted = strip(name);
        for (Map.Entry<String, AnimationSet> e : STORAGE.entrySet()) {
            String k = e.getKey();
            int colon = k.indexOf(':');
            if (k.substring(0, colon).equals(namespace) && pathMatches(k.substring(colon + 1), wanted)) {
                return e.getValue();
            }
        }
        return new AnimationSet(new ResourceLocation(namespace, wanted));
    }

    /** The set named {@code name} in any namespace (a "namespace:name" string is split first). */
    public static synchronized AnimationSet getAnimations(String name) {
        int colon = name.indexOf(':');
        if (colon >= 0) return getAnimations(name.substring(0, colon), name.substring(colon + 1));
        String wanted = strip(name);
        for (Map.Entry<String, AnimationSet> e : STORAGE.entrySet()) {
            String k = e.getKey();
            if (pathMatches(k.substring(k.indexOf(':') + 1), wanted)) return e.getValue();
        }
        return new AnimationSet(null);
    }

    /** An animation by full key from any loaded set, or null. */
    public static synchronized Animation findAnimation(String key) {
        if (key == null) return null;
        if (Animation.EMPTY.getKey().equals(key)) return Animation.EMPTY;
        for (AnimationSet set : STORAGE.values()) {
            Animation a = set.view().get(key);
            if (a != null) return a;
        }
        return null;
    }

    private static boolean pathMatches(String storedPath, String wanted) {
        return storedPath.equals(wanted) || storedPath.endsWith("/" + wanted);
    }

    private static String key(String namespace, String path) {
        return namespace + ":" + strip(path);
    }

    private static String strip(String path) {
        if (path.endsWith(".animation.json")) return path.substring(0, path.length() - ".animation.json".length());
        if (path.endsWith(".json")) return path.substring(0, path.length() - ".json".length());
        return path;
    }
}
