// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageSources (makes damage sources; sources without an entity are shared, so == works as in the host).
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final DamageSource hotFloor = new DamageSource(DamageTypes.f_268722_);
    private final DamageSource fall = new DamageSource(DamageTypes.f_268671_);
    private final DamageSource generic = new DamageSource(DamageTypes.f_268433_);
    private final DamageSource genericKill = new DamageSource(DamageTypes.f_286979_);
    private final DamageSource magic = new DamageSource(DamageTypes.f_268515_);
    private final DamageSource wither = new DamageSource(DamageTypes.f_268530_);
    private final DamageSource freeze = new DamageSource(DamageTypes.f_268444_);

    public DamageSources() {}

    public DamageSource m_269549_() { return hotFloor; }

    public DamageSource m_268989_() { return fall; }

    public DamageSource m_269264_() { return generic; }

    public DamageSource m_287172_() { return genericKill; }

    public DamageSource m_269425_() { return magic; }

    public DamageSource m_269251_() { return wither; }

    public DamageSource m_269109_() { return freeze; }

    public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(DamageTypes.f_268739_, mob); }

    public DamageSource m_269075_(Player player) { return new DamageSource(DamageTypes.f_268464_, player); }

    public DamageSource m_269390_(Entity projectile, @Nullable Entity owner) { return new DamageSource(DamageTypes.f_268679_, projectile, owner); }

    public DamageSource m_269104_(Entity source, @Nullable Entity owner) { return new DamageSource(DamageTypes.f_268493_, source, owner); }

    public DamageSource m_269036_(@Nullable Entity source, @Nullable Entity owner) {
        // Picks player_explosion only when the owner is a Player, whereas vanilla picks it
        // whenever both entities are non-null, so a creeper's blast counts as player_explosion
        // there but explosion here.
        return new DamageSource(owner instanceof Player ? DamageTypes.f_268448_ : DamageTypes.f_268565_, source, owner);
    }

    public DamageSource m_269230_(Entity source) { return new DamageSource(DamageTypes.f_268641_, source); }

    /** Explosion damage (caused by the explosion's entities when it has them). */
    public DamageSource m_269093_(@Nullable net.minecraft.world.level.Explosion explosion) {
        if (explosion == null) return new DamageSource(DamageTypes.f_268565_);
        return m_269036_(explosion.m_253049_(), explosion.m_252906_());
    }
}
