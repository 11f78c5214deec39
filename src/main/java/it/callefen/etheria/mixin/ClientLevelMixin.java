/*
 * Overrides two client sky values in the level whose chained id lookup yields ethera_lands: star
 * brightness is pinned to full and the sky color is picked by height. Both hooks run at the head
 * and cancel the original only in that level, and every other level falls through to vanilla.
 */
package it.callefen.etheria.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {

    @Inject(method = "getStarBrightness", at = @At("HEAD"), cancellable = true)
    private void etheria$forceStars(float partialTicks, CallbackInfoReturnable<Float> cir) {
        ClientLevel level = (ClientLevel) (Object) this;

        if (level.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) {
            // Setting the return value cancels getStarBrightness, so stars draw at full brightness
            // whatever the partial tick.
            cir.setReturnValue(1.0f);
        }
    }

    @Inject(method = "getSkyColor", at = @At("HEAD"), cancellable = true)
    private void etheria$forceDarkSky(Vec3 pos, float partialTick, CallbackInfoReturnable<Vec3> cir){
        ClientLevel level = (ClientLevel) (Object) this;
        if (level.m_46472_().m_135782_().m_135815_().equals("ethera_lands")) {
            // Sotto Y 28 il cielo è viola, altrimenti resta nero stellato

            // Colore del cielo sotto Y 28 (viola spaziale)
            double viola_r = 95.0 / 255.0;
            double viola_g = 24.0 / 255.0;
            double viola_b = 117.0 / 255.0;

            // The test uses the f_82480_ component of the passed position; exactly 28 already
            // counts as above and gives black.
            if (pos.f_82480_ < 28) {
                cir.setReturnValue(new Vec3(viola_r, viola_g, viola_b));
            } else {
                // Cielo nero
                cir.setReturnValue(new Vec3(0, 0, 0));
            }
        }
    }
}
