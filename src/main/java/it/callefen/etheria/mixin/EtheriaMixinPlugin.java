/*
 * Decides for each mixin whether it is applied, based on which shader-pipeline classes are on the
 * classpath. onLoad probes for two PipelineManager classes once and records the results in two
 * flags. shouldApplyMixin, which Mixin calls after onLoad, then gates the two Iris/Oculus mixins
 * on those flags and lets every other mixin through.
 */
package it.callefen.etheria.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class EtheriaMixinPlugin implements IMixinConfigPlugin {

    private boolean isIrisLoaded = false;
    private boolean isLegacyOculusLoaded = false;

    @Override
    public void onLoad(String mixinPackage) {
        // Controlliamo l'esistenza delle classi senza caricarle veramente (initialize = false)
        try {
            // A ClassNotFoundException skips the assignment and leaves the flag false; the two
            // probes are independent, so both flags can end up true.
            Class.forName("net.irisshaders.iris.pipeline.PipelineManager", false, this.getClass().getClassLoader());
            isIrisLoaded = true;
        } catch (ClassNotFoundException ignored) {}

        try {
            Class.forName("net.coderbot.iris.pipeline.PipelineManager", false, this.getClass().getClassLoader());
            isLegacyOculusLoaded = true;
        } catch (ClassNotFoundException ignored) {}
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Apply the Iris/Oculus mixins only when the matching pipeline class exists
        if (mixinClassName.endsWith("IrisPipelineManagerMixin")) return isIrisLoaded;
        if (mixinClassName.endsWith("OculusLegacyPipelineManagerMixin")) return isLegacyOculusLoaded;

        return true;
    }

    /**
     * Returning null keeps the config's own refmap, and null from getMixins adds no mixins beyond
     * those listed in the config.
     */
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
}
