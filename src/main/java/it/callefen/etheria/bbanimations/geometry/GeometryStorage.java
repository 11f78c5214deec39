/*
 * Keeps geometry data in one static map keyed by resource location, and hands out a new
 * GeometryData for each lookup.
 */
package it.callefen.etheria.bbanimations.geometry;

import it.callefen.etheria.bbanimations.geometry.data.GeometryData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class GeometryStorage {

    private static final Map<ResourceLocation, GeometryData> STORAGE = new HashMap<>();

    public static void storeGeometry(ResourceLocation key, GeometryData geometryData) {
        // Storing under an existing key replaces the earlier entry.
        STORAGE.put(key, geometryData);
    }

    public static GeometryData getGeometry(ResourceLocation key){
        // A key without the .geo.json ending gets it appended to m_135815_(), so "x" and
        // "x.geo.json" reach the same entry.
        if(!key.m_135815_().endsWith(".geo.json")){
            return new GeometryData(STORAGE.get(new ResourceLocation(key.m_135827_(), key.m_135815_() + ".geo.json")));
        }

        return new GeometryData(STORAGE.get(key));
    }
}
