// Stand-in for Forge 1.20.1 (47.x): net.minecraftforge.event.entity.living.LivingExperienceDropEvent (the experience a death gives; can be changed).
package net.minecraftforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class LivingExperienceDropEvent extends LivingEvent {
    /**
     * Neither this nor the original amount has a getter in this stub, unlike Forge's
     * getAttackingPlayer and getOriginalExperience.
     */
    @Nullable
    private final Player attackingPlayer;
    private final int originalExperiencePoints;
    private int droppedExperiencePoints;

    public LivingExperienceDropEvent(LivingEntity entity, @Nullable Player attackingPlayer, int originalExperience) {
        super(entity);
        this.attackingPlayer = attackingPlayer;
        this.originalExperiencePoints = this.droppedExperiencePoints = originalExperience;
    }

    public int getDroppedExperience() { return droppedExperiencePoints; }

    public void setDroppedExperience(int droppedExperience) { this.droppedExperiencePoints = droppedExperience; }
}
