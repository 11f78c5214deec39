/*
 * Replaces Iris shader pipeline preparation with the vanilla rendering pipeline when the dimension
 * being prepared, or the client's current level, has a name containing "ethera_lands". The hook
 * runs before preparePipeline, builds the vanilla pipeline by reflection, stores it in the
 * manager's pipeline field and per-dimension map, and returns it so the original method is
 * cancelled. @Pseudo lets the mixin load even when Iris is absent.
 */
package it.callefen.etheria.mixin.compat;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.PipelineManager", remap = false)
public class IrisPipelineManagerMixin {

    @Inject(method = "preparePipeline", at = @At("HEAD"), cancellable = true)
    private void etheria$disableShadersInEthera(@Coerce Object currentDimension, @Coerce CallbackInfoReturnable<Object> cir) {
        boolean isEtheria = false;

        // The passed dimension is checked first; only when it is null or does not match does the
        // client's loaded level decide, so with no level and no match shaders stay on.
        if (currentDimension != null && currentDimension.toString().contains("ethera_lands")) {
            isEtheria = true;
        } else if (Minecraft.m_91087_().f_91073_ != null) {
            isEtheria = Minecraft.m_91087_().f_91073_.m_46472_().m_135782_().m_135815_().contains("ethera_lands");
        }

        if (isEtheria) {
            try {
                ClassLoader loader = getClass().getClassLoader();
                Class<?> vanillaPipelineClass = Class.forName("net.irisshaders.iris.pipeline.VanillaRenderingPipeline", false, loader);

                var constructor = vanillaPipelineClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object vanillaPipeline = constructor.newInstance();

                // At runtime this code runs inside the target class, so these declared fields are
                // the pipeline manager's own.
                Field pipelineField = this.getClass().getDeclaredField("pipeline");
                pipelineField.setAccessible(true);
                pipelineField.set(this, vanillaPipeline);

                Field mapField = this.getClass().getDeclaredField("pipelinesPerDimension");
                mapField.setAccessible(true);
                Map<Object, Object> map = (Map<Object, Object>) mapField.get(this);

                if (map != null && currentDimension != null) {
                    map.put(currentDimension, vanillaPipeline);
                }

                // Setting a return value cancels the original method; if any reflective step
                // throws, the trace is printed and Iris continues normally.
                cir.setReturnValue(vanillaPipeline);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
