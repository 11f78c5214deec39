// Replacement for the ethecore core library: it.callefen.ethecore.registry.AnimationRegistry (the classpath folders AnimationsLoader reads).
package it.callefen.ethecore.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Folders holding {@code *.animation.json} files, as {@code namespace:path}; {@code etheria:animations}
 * stands for the classpath folder {@code assets/etheria/animations/}.
 */
public final class AnimationRegistry {

    private static final List<ResourceLocation> FOLDERS = new ArrayList<>();

    private AnimationRegistry() {
    }

    /** Registers a folder once; registering it again does nothing. */
    public static synchronized void registerAnimationsFolder(ResourceLocation folder) {
        if (!FOLDERS.contains(folder)) FOLDERS.add(folder);
    }

    public static synchronized List<ResourceLocation> getAnimationsFolders() {
        return Collections.unmodifiableList(new ArrayList<>(FOLDERS));
    }
}
