// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.fml.loading.FMLEnvironment (which side runs; set by the loader).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * The running side. Starts from the system property {@code etheria.dist} ("client" or
     * "server", default server); the loader (or a test) may set it before booting the mod.
     */
    public static Dist dist = "client".equalsIgnoreCase(System.getProperty("etheria.dist", "server")) ? Dist.CLIENT : Dist.DEDICATED_SERVER;

    /** False: this is a development environment. */
    public static boolean production = false;

    private FMLEnvironment() {
    }
}
