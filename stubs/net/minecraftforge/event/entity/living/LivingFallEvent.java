// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.entity.living.LivingFallEvent (a living entity lands; cancelling avoids fall damage).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingFallEvent extends LivingEvent {
    /**
     * Both values are read-only in this stub, unlike Forge, which has setDistance and
     * setDamageMultiplier.
     */
    private float distance;
    private float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() { return distance; }

    public float getDamageMultiplier() { return damageMultiplier; }
}
