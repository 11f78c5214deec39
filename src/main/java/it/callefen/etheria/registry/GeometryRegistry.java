package it.callefen.etheria.registry;

import it.callefen.etheria.Etheria;

import net.minecraft.resources.ResourceLocation;

/**
 * Hands the mod's geometry folder (assets/etheria/geometry) to ethecore, so GeometryLoader reads
 * it in common setup. Registering the folder again later is harmless.
 */
public class GeometryRegistry {

    private static final ResourceLocation GEOMETRY_FOLDER = new ResourceLocation(Etheria.MODID, "geometry");

    public static void init() {
        it.callefen.ethecore.registry.GeometryRegistry.registerGeometryFolder(GEOMETRY_FOLDER);
    }
}
