// Replacement for the ethecore core library: it.callefen.ethecore.registry.GeometryRegistry (the classpath folders GeometryLoader reads).
package it.callefen.ethecore.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Folders holding {@code *.geo.json} files, as {@code namespace:path}; {@code etheria:geometry}
 * stands for the classpath folder {@code assets/etheria/geometry/}.
 */
public final class GeometryRegistry {

    private static final List<ResourceLocation> FOLDERS = new ArrayList<>();

    private GeometryRegistry() {
    }

    /** Registers a folder once; registering it again does nothing. */
    public static synchronized void registerGeometryFolder(ResourceLocation folder) {
        if (!FOLDERS.contains(folder)) FOLDERS.add(folder);
    }

    public static synchronized List<ResourceLocation> getGeometryFolders() {
        return Collections.unmodifiableList(new ArrayList<>(FOLDERS));
    }
}
