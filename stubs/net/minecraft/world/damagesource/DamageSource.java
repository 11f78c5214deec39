// Stand-in for Minecraft 1.20.1: net.minecraft.world.damagesource.DamageSource (a damage kind with the direct and causing entity).
package net.minecraft.world.damagesource;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    /**
     * These fixed key sets drive the fire, armor-bypass and knockback checks, whereas vanilla
     * reads damage-type tags such as is_fire, which data packs can change.
     */
    private static final Set<ResourceKey<DamageType>> FIRE = Set.of(DamageTypes.f_268631_, DamageTypes.f_268468_, DamageTypes.f_268546_, DamageTypes.f_268722_);
    private static final Set<ResourceKey<DamageType>> BYPASSES_ARMOR = Set.of(DamageTypes.f_268724_, DamageTypes.f_286979_, DamageTypes.f_268515_,
            DamageTypes.f_268493_, DamageTypes.f_268530_, DamageTypes.f_268444_, DamageTypes.f_268669_, DamageTypes.f_268612_,
            DamageTypes.f_268671_, DamageTypes.f_268440_, DamageTypes.f_268641_, DamageTypes.f_268482_, DamageTypes.f_268468_);
    private static final Set<ResourceKey<DamageType>> NO_KNOCKBACK = Set.of(DamageTypes.f_268724_, DamageTypes.f_286979_, DamageTypes.f_268515_,
            DamageTypes.f_268530_, DamageTypes.f_268444_, DamageTypes.f_268669_, DamageTypes.f_268671_, DamageTypes.f_268468_);

    private final ResourceKey<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity, @Nullable Vec3 position) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null, null);
    }

    /** The entity that caused the damage (owner of a projectile, attacker). */
    @Nullable
    public Entity m_7639_() { return causingEntity; }

    /** The entity that hit (the projectile itself, or the attacker). */
    @Nullable
    public Entity m_7640_() { return directEntity; }

    public boolean m_276093_(ResourceKey<DamageType> key) { return type == key || type.equals(key); }

    /**
     * Returns the key's path, such as in_fire, while vanilla returns the damage type's own message
     * id, such as inFire.
     */
    public String m_19385_() { return type.m_135782_().m_135815_(); }

    public boolean m_269014_() { return causingEntity instanceof Player player && player.m_150110_().f_35937_; }

    /** Out-of-world and generic-kill damage reach even invulnerable entities. */
    public boolean bypassesInvulnerability() { return type == DamageTypes.f_268724_ || type == DamageTypes.f_286979_; }

    public boolean isFireDamage() { return FIRE.contains(type); }

    public boolean bypassesArmor() { return BYPASSES_ARMOR.contains(type); }

    public boolean noKnockback() { return NO_KNOCKBACK.contains(type); }

    @Override
    public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
