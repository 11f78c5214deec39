// Replacement for the ethecore core library: it.callefen.ethecore.systems.geometry.GeometryStorage (loaded geometries by location).
package it.callefen.ethecore.systems.geometry;

import it.callefen.ethecore.systems.geometry.data.GeometryData;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Geometries by location, filled by GeometryLoader. A file
 * {@code assets/etheria/geometry/trial.geo.json} is stored as {@code etheria:geometry/trial}; look-ups
 * accept the location with or without the {@code .geo.json} suffix.
 */
public final class GeometryStorage {

    private static final Map<String, GeometryData> STORAGE = new LinkedHashMap<>();

    private GeometryStorage() {
    }

    public static synchronized void put(ResourceLocation location, GeometryData data) {
        STORAGE.put(key(location), data);
    }

    public static synchronized void clear() {
        STORAGE.clear();
    }

    /** The shared geometry stored at {@code location}, or null when none is loaded there. */
    public static synchronized GeometryData getGeometry(ResourceLocation location) {
        return STORAGE.get(key(location));
    }

    private static String key(ResourceLocation location) {
        String path = location.m_135815_();
        if (path.endsWith(".geo.json")) path = path.substring(0, path.length() - ".geo.json".length());
        else if (path.endsWith(".json")) path = path.substring(0, path.length() - ".json".length());
        return location.m_135827_() + ":" + path;
    }
}
