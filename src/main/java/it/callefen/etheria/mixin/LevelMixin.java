/*
 * Pins the sun angle to 0.26 in the ethera_lands level by cancelling Level.getSunAngle at its
 * head. Because the hook is on Level, it applies wherever such a level is used, and other levels
 * keep the original result.
 */
package it.callefen.etheria.mixin;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class LevelMixin {
    @Inject(method = "getSunAngle", at = @At("HEAD"), cancellable = true)
    private void etheria$fixSunAngle(float partialTicks, CallbackInfoReturnable<Float> cir) {
        Level world = (Level) (Object) this;

        if (world.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) {
            // Angolo del sole fisso in questa dimensione
            cir.setReturnValue(0.26f);
        }
    }
}
