// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.common.data.ExistingFileHelper (checks resources on the classpath and files generated in this run).
package net.minecraftforge.common.data;

import net.minecraft.resources.ResourceLocation;

import java.util.HashSet;
import java.util.Set;

public class ExistingFileHelper {

    private final boolean enabled;
    private final Set<String> generated = new HashSet<>();

    /** A helper that is not enabled: every file counts as existing. */
    public ExistingFileHelper() {
        this(false);
    }

    /** When enabled, files must be on the classpath (assets/ or data/) or generated in this run. */
    public ExistingFileHelper(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether {@code <folder>/<path><suffix>} of the location's namespace exists, for example
     * folder "models" and suffix ".json" for a model.
     */
    public boolean exists(ResourceLocation loc, String folder, String suffix) {
        if (!enabled) {
            return true;
        }
        String relative = relativePath(loc, folder, suffix);
        if (generated.contains(relative)) {
            return true;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ExistingFileHelper.class.getClassLoader();
        }
        return loader.getResource("assets/" + relative) != null || loader.getResource("data/" + relative) != null;
    }

    /** Records a file generated during this run, so later existence checks find it. */
    public void trackGenerated(ResourceLocation loc, String folder, String suffix) {
        generated.add(relativePath(loc, folder, suffix));
    }

    private static String relativePath(ResourceLocation loc, String folder, String suffix) {
        return loc.m_135827_() + "/" + folder + "/" + loc.m_135815_() + suffix;
    }
}
