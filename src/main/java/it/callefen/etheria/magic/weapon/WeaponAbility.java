/*
 * Base type for weapon abilities. Subclasses supply getId() and override whichever no-op hooks
 * they need. The cooldown helpers store and test the last use in the stack's tag under
 * "AbilityLastUse_" plus that id, so abilities with equal ids share one cooldown per stack.
 */
package it.callefen.etheria.magic.weapon;

import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.weapon.base.AttributeEffectBuilder;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class WeaponAbility {
    public abstract String getId();
    public void onAttack(ItemStack stack, LivingEntity target, LivingEntity attacker, int level, AttributeEffectBuilder builder) {}
    public void onEquip(ItemStack stack, LivingEntity entity) {}
    public void onUnequip(ItemStack stack, LivingEntity entity) {}
    public void onReaction(ItemStack stack, LivingEntity source, LivingEntity target, Element reactionType) {}
    public void onTick(ItemStack stack, LivingEntity entity, boolean isSelected, boolean isOffHand) {}
    /**
     * Seconds become ticks at 20 per second. With the last use at tick 1000 and 1.5 s, the ability
     * stays blocked through tick 1029 and frees at 1030.
     */
    protected boolean isOnCooldown(ItemStack stack, LivingEntity entity, float cooldownSeconds) {
        long lastUsedTick = stack.m_41784_().m_128454_("AbilityLastUse_" + getId());
        long currentTick = entity.m_9236_().m_46467_();
        long cooldownTicks = (long) (cooldownSeconds * 20);
        return (currentTick - lastUsedTick) < cooldownTicks;
    }
    protected void setCooldown(ItemStack stack, LivingEntity entity) {
        stack.m_41784_().m_128356_("AbilityLastUse_" + getId(), entity.m_9236_().m_46467_());
    }

}
