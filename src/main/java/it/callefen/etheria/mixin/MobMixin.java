/*
 * Freezes mobs through their entity capability. At each tick's head it records m_21525_ once, then
 * zeroes m_20334_, sets m_21557_(true) and skips the tick while frozen, or restores m_21557_ from
 * the record otherwise.
 */
package it.callefen.etheria.mixin;

import it.callefen.etheria.registry.CapabilityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MobMixin {

    // -1 = not yet recorded, 1 = AI was enabled, 0 = AI was disabled
    @Unique
    private int etheria$originalAiState = -1;

    // Saves the mob's own NoAI, not the one a freeze forces, so a reload records the right value.
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void etheria$saveAiState(CompoundTag tag, CallbackInfo ci) {
        // At TAIL the key is removed after the rest of the save has run; states -1 and 0 leave the
        // tag unchanged.
        if (etheria$originalAiState == 1) tag.m_128473_("NoAI");
    }

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void onTick(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;

        // Recorded only on the first tick, before any freeze changes it.
        if (etheria$originalAiState == -1) {
            etheria$originalAiState = mob.m_21525_() ? 0 : 1;
        }

        java.util.Optional.of(CapabilityRegistry.getEntityCap(mob)).ifPresent(data -> {
            if (data.isFrozen()) {
                mob.m_20334_(0, 0, 0);
                mob.m_21557_(true);
                // Cancelling skips the rest of tick for this call.
                ci.cancel();
            } else {
                // A recorded 1 gives m_21557_(false), undoing the forced true once unfrozen.
                mob.m_21557_(etheria$originalAiState == 0);
            }
        });
    }
}
