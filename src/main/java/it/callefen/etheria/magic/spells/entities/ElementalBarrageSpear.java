/*
 * Drives a homing elemental projectile. The full constructor sets the owner, an optional target
 * and its UUID, the element and the damage, then places the spear at the shooter's m_146892_
 * position. Each m_8119_ call ends the spear after MAX_LIFETIME, damps its velocity and, on the
 * server, finds the target again by UUID and steers toward it, striking once within 1.0. It then
 * passes every non-owner living entity in a slightly inflated box to applyDamage, where a player
 * holding the blocking item can reflect the spear back at its owner. Element and damage are synced
 * and saved, and the target survives a reload only as a UUID.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class ElementalBarrageSpear extends ThrowableProjectile {
    /**
     * The element is stored as the enum constant's name; getElement parses it with
     * Element.valueOf, so a string that names no constant throws IllegalArgumentException.
     */
    private static final EntityDataAccessor<String> ELEMENT = SynchedEntityData.m_135353_(ElementalBarrageSpear.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(ElementalBarrageSpear.class, EntityDataSerializers.f_135029_);

    /**
     * The live reference is lost on reload while targetUUID is kept, so m_8119_ looks the entity
     * up again from the UUID.
     */
    @Nullable
    private LivingEntity target;
    @Nullable
    private UUID targetUUID;

    /**
     * Compared against f_19797_; after 200 counts the spear is removed whether or not it hit.
     */
    private static final int MAX_LIFETIME = 200;

    public ElementalBarrageSpear(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public ElementalBarrageSpear(Level level, LivingEntity shooter, @Nullable LivingEntity target, Element element, float damage) {
        this(EntityRegistry.ELEMENTAL_BARRAGE_SPEAR.get(), level);

        this.m_5602_(shooter);
        this.target = target;

        // A null target leaves both fields null, so the spear flies without homing.
        if (target != null) this.targetUUID = target.m_20148_();

        this.setElement(element);
        this.setDamage(damage);

        this.m_146884_(shooter.m_146892_());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (m_213877_() || this.f_19797_ > MAX_LIFETIME) {
            this.m_146870_();
            return;
        }

        // Damping compounds on every call: after 100 calls only 0.985^100 ≈ 0.22 of the starting
        // speed remains, before any homing adjustment.
        Vec3 motion = this.m_20184_().m_82490_(0.985f);
        this.m_20256_(motion);

        if (!m_9236_().m_5776_()) {
            // Process homing behavior
            if ((target == null || !target.m_6084_() || target.m_213877_())
                    && targetUUID != null && m_9236_() instanceof ServerLevel) {
                Entity entity = ((ServerLevel) m_9236_()).m_8791_(targetUUID);
                target = entity instanceof LivingEntity ? (LivingEntity) entity : null;
            }

            if (target != null) {
                Vec3 currentPos = this.m_20182_();
                Vec3 targetPos = target.m_146892_();
                double distance = currentPos.m_82554_(targetPos);

                // A hit inside 1.0 of the target's m_146892_ point deals plain m_269425_ damage
                // and ends the spear without calling ElementHandler.
                if (distance <= 1.0D) {
                    target.m_6469_(m_9236_().m_269111_().m_269425_(), getDamage());
                    this.m_146870_();
                    return;
                }

                Vec3 targetDir = targetPos.m_82546_(currentPos).m_82541_();
                Vec3 currentVel = this.m_20184_();

                // Variance based on the projectile's unique ID.
                double speedVariation = 0.1 + ((this.m_19879_() % 10) * 0.1);
                double turnSpeedVariation = 0.1 + ((this.m_19879_() % 10) * 0.02);

                // m_165921_ combines the current velocity with the scaled direction, using
                // turnSpeedVariation as its factor.
                Vec3 newVel = currentVel.m_165921_(targetDir.m_82490_(speedVariation), turnSpeedVariation);
                this.m_20256_(newVel);
            }
        }

        // Damage touching entities and spawn trail particles on the server.
        if (!m_9236_().f_46443_) {
            Element element = getElement();
            // The 0.2 margin lets the spear touch entities slightly outside its own box.
            AABB boundingBox = this.m_20191_().m_82400_(0.2);

            // Tries to deal damage to every entity touching the spear, except the owner.
            m_9236_().m_6443_(LivingEntity.class,
                    boundingBox,
                    entity -> this.m_19749_() == null || !this.m_19749_().m_20148_().equals(entity.m_20148_())).forEach(this::applyDamage);

            ParticleUtils.createParticle(m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(element), 0.3f, 40, 0.9f),
                    f_19854_, f_19855_, f_19856_, 3, 0.025, 0.025, 0.025, 0.01);

            ParticleUtils.createParticle(m_9236_(), ParticleTypes.f_123777_,
                    f_19854_, f_19855_, f_19856_, 3,
                    0.025, 0.025, 0.025, 0.01);
        }
    }

    /**
     * The candidate list is collected before forEach runs, so every entity in the box is handled
     * in the same call even after an earlier one ends the spear with m_146870_.
     */
    private void applyDamage(LivingEntity hitEntity) {
        if (hitEntity instanceof Player player) {
            // Counts as blocking only while m_6117_ holds and the item in m_21211_ matches
            // Items.f_42740_.
            boolean isBlocking = player.m_6117_() && player.m_21211_().m_150930_(Items.f_42740_);
            if (isBlocking) {
                Vec3 playerDirection = player.m_20154_();
                Vec3 projectileDirection = this.m_20184_().m_82541_();
                // With both vectors of unit length, a head-on spear gives −1 and the threshold
                // −0.3 accepts angles wider than about 107°.
                double dot = playerDirection.m_82526_(projectileDirection);
                // Use -0.3 as a threshold, meaning the projectile comes from somewhere between in front
                // and a bit to the side of the player.
                if (dot < -0.3) {
                    // Successful block: play a sound, spawn particles and send the projectile back.
                    m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
                    if (this.m_9236_() instanceof ServerLevel) {
                        ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123797_,
                                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                                15, 0.2, 0.2, 0.2, 0.1);
                    }

                    // Retarget to the original owner.
                    Entity maybeOwner = this.m_19749_();
                    // If the owner is not a living entity the old target is kept.
                    if (maybeOwner instanceof LivingEntity newTarget) {
                        this.target = newTarget;
                        this.targetUUID = newTarget.m_20148_();
                    }

                    // The blocking player becomes the new owner.
                    this.m_5602_(player);
                    // A blocked spear deals no damage and flies back the way it came.
                    this.m_20256_(this.m_20184_().m_82490_(-1.0D));
                    return;
                }
            }
        }

        // If the projectile was not blocked, proceed to apply damage.
        DamageSource source = this.m_9236_().m_269111_().m_269425_();
        // The damage source depends on the owner: a player gives m_269390_(this, player), another
        // living owner gives m_269333_, and anything else keeps m_269425_.
        if (this.m_19749_() instanceof Player player) {
            source = this.m_9236_().m_269111_().m_269390_(this, player);
        } else if (this.m_19749_() instanceof LivingEntity living) {
            source = this.m_9236_().m_269111_().m_269333_(living);
        }

        // The element is added for 200 with the damage as its amount, but only when m_6469_
        // reports that the damage landed.
        if (hitEntity.m_6469_(source, getDamage())) {
            ElementHandler.addElement(hitEntity, getElement(), this.getDamage(), 200, true);
        }
        // The spear is removed even when the damage did not land.
        this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Unlike applyDamage, this path grants 2 MAGIC xp to a player owner on a landed hit and
        // does no block check.
        Entity hitEntity = result.m_82443_();

        // Only runs when f_46443_ is false; a non-living hit is ignored and the spear is not
        // removed here.
        if (!this.m_9236_().f_46443_ && hitEntity instanceof LivingEntity) {
            // Skip damage if the hit entity is also the shooter.
            if (this.m_19749_() != null && hitEntity.m_20148_().equals(this.m_19749_().m_20148_())) {
                return;
            }

            DamageSource source = this.m_9236_().m_269111_().m_269425_();
            if (this.m_19749_() instanceof Player player) {
                source = this.m_9236_().m_269111_().m_269390_(this, player);
            } else if (this.m_19749_() instanceof LivingEntity living) {
                source = this.m_9236_().m_269111_().m_269333_(living);
            }

            if (((LivingEntity) hitEntity).m_6469_(source, getDamage())) {
                ElementHandler.addElement(((LivingEntity) hitEntity), getElement(), this.getDamage(), 200, true);
                if (this.m_19749_() instanceof Player player) {
                    SkillsUtils.addXp(player, Branches.MAGIC, 2);
                }
            }
            this.m_146870_();
        }
    }

    /**
     * Called upon collision with a block.
     */
    @Override
    protected void m_8060_(BlockHitResult result) {
        // Plays a sound at the spear's block position, then removes the spear on any block
        // contact.
        super.m_8060_(result);
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_276532_, this.m_5720_(), 0.7F, 1.5F);
        this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        // Defaults: CRYO element and 5 damage.
        this.f_19804_.m_135372_(ELEMENT, Element.CRYO.name());
        this.f_19804_.m_135372_(DAMAGE, 5f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The target is only read back when the key exists, so a spear saved without a target
        // loads with no homing.
        if (tag.m_128403_("TargetUUID")) {
            this.targetUUID = tag.m_128342_("TargetUUID");
        }
        // Element.valueOf throws if the saved name matches no constant.
        this.setElement(Element.valueOf(tag.m_128461_("Element")));
        this.setDamage(tag.m_128457_("Damage"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (targetUUID != null) tag.m_128362_("TargetUUID", targetUUID);
        tag.m_128359_("Element", getElement().name());
        tag.m_128350_("Damage", this.getDamage());
    }

    public Element getElement() {
        return Element.valueOf(this.f_19804_.m_135370_(ELEMENT));
    }

    public void setElement(Element element) {
        this.f_19804_.m_135381_(ELEMENT, element.name());
    }

    public float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    public void setDamage(float damage) {
        this.f_19804_.m_135381_(DAMAGE, damage);
    }

    @Override
    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so the client creates this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
