/*
 * Spawns a projectile that homes in on one living target, marks it with the ENIGMA element on
 * contact and then removes itself. Each m_8119_ call does one of two things: on the side where the
 * level's f_46443_ is true it only draws a particle trail, and elsewhere it enforces the lifetime,
 * resolves the target and steers. The target is held both as an int id and as a UUID, and both are
 * saved and loaded, so the UUID can recover the target when the id no longer matches. Contact
 * handling, removal effects and the spawn packet are separate overrides that m_8119_ never calls.
 */
package it.callefen.etheria.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class EchoProjectile extends ThrowableProjectile {

    private int targetId = -1; // ID dell’entità da seguire
    /**
     * Acts as the check on targetId: the int id can point to nothing or to another entity, for
     * example after loading, while the UUID stays the same; null disables the fallback lookup.
     */
    private UUID targetUUID;
    /**
     * Limit compared against f_19797_ in m_8119_; with 160 the projectile is removed on the first
     * call where f_19797_ reaches 161.
     */
    private int duration = 160;

    public EchoProjectile(EntityType<? extends ThrowableProjectile> type, Level world) {
        super(type, world);
        this.m_20242_(true);
    }

    public EchoProjectile(Level world, LivingEntity shooter, LivingEntity target) {
        super(EntityRegistry.ECHO_PROJECTILE.get(), world);
        this.m_5602_(shooter);
        // The id and the UUID are taken from the same target here, so before any reload they agree
        // and the first lookup in m_8119_ succeeds without falling back.
        this.targetId = target.m_19879_();
        this.targetUUID = target.m_20148_();
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The parent call may already have removed the entity, so nothing below runs for a removed
        // projectile.
        if(this.m_213877_()) {
            return;
        }
        // The side with f_46443_ true only shows particles; steering and expiry are decided on the
        // other side alone.
        if(this.m_9236_().f_46443_) {
            this.spawnEnigmaParticles();
            return;
        }

        if(this.f_19797_ > this.duration) {
            this.m_146870_();
            return;
        }

        // The fast int lookup comes first; the UUID lookup runs only when it misses or finds an
        // entity whose UUID differs, and only on a ServerLevel, and a hit rewrites targetId so
        // later calls succeed on the fast path.
        Entity target = this.m_9236_().m_6815_(targetId);
        if(targetUUID != null && (target == null || !targetUUID.equals(target.m_20148_())) && this.m_9236_() instanceof ServerLevel serverLevel) {
            target = serverLevel.m_8791_(targetUUID);
            if(target != null) this.targetId = target.m_19879_();
        }
        // Without a live target the motion is left unchanged, so the projectile keeps flying
        // straight until it hits something or expires.
        if(target == null || !target.m_6084_()) return;

        Vec3 currentPos = this.m_20182_();
        Vec3 targetPos = target.m_146892_().m_82492_(0.0, 0.2D, 0.0);
        Vec3 currentMotion = this.m_20184_();

        double distanceToTarget = currentPos.m_82554_(targetPos);
        double projectileSpeed = 0.65D;

        // Beyond 4.0 blocks the motion is pulled a little toward a point 0.2 below the target's
        // m_146892_ position and then rescaled to projectileSpeed (0.65), so only the direction
        // changes and the turn stays gradual.
        if(distanceToTarget > 4.0) {
            Vec3 directionToTarget = targetPos.m_82546_(currentPos).m_82541_();
            Vec3 newMotion = currentMotion.m_165921_(directionToTarget.m_82490_(projectileSpeed), 0.06D).m_82541_().m_82490_(projectileSpeed);
            this.m_20256_(newMotion);
        } else {
            // Within 4.0 no pull toward the target is mixed in; the current motion is only
            // rescaled by 0.65 * 1.2 = 0.78, so the last stretch keeps its heading and speeds up.
            this.m_20256_(currentMotion.m_82541_().m_82490_(projectileSpeed * 1.2D));
        }
    }

    /**
     * Returns false for every fluid tag and depth.
     */
    public boolean m_204031_(TagKey<Fluid> p_204031_, double p_204032_) {return false;}

    private void spawnEnigmaParticles() {
        Vec3 velocity = m_20184_();

        // Three points at fractions 0, 1/3 and 2/3 run from (f_19854_, f_19855_, f_19856_) toward
        // the current coordinates, filling the gap between the two positions with particles.
        for(int i = 0; i < 3; i++) {
            double partial = (double) i / 3.0D;
            double px = this.f_19854_ + (this.m_20185_() - this.f_19854_) * partial;
            double py = this.f_19855_ + (this.m_20186_() - this.f_19855_) * partial;
            double pz = this.f_19856_ + (this.m_20189_() - this.f_19856_) * partial;

            ParticleUtils.createParticle(
                m_9236_(),
                new GlowingParticleData(new java.awt.Color(80, 0, 150), 0.35F, 10, 0.0F),
                px, py, pz,
                1,
                0.01, 0.01, 0.01,
                0.0
            );

            // Each point gets a second, smaller, more spread particle only when the roll from
            // m_188501_ exceeds 0.4F.
            if(this.f_19796_.m_188501_() > 0.4F) {
                ParticleUtils.createParticle(
                    m_9236_(),
                    new GlowingParticleData(new java.awt.Color(200, 50, 255), 0.15F, 15, 0.1F),
                    px, py, pz,
                    1,
                    0.08, 0.08, 0.08,
                    0.02
                );
            }
        }
    }

    @Override
    protected void m_5790_(EntityHitResult pResult) {
        if(this.m_9236_().f_46443_) return;

        // Only a LivingEntity other than the m_19749_ entity is affected; hits on the shooter or
        // on non-living entities leave the projectile in flight.
        if(pResult.m_82443_() instanceof LivingEntity affected &&
            (this.m_19749_() == null || !this.m_19749_().m_20148_().equals(affected.m_20148_()))) {
            ElementHandler.addElement(affected, Element.ENIGMA, 3F, 60, true);

            this.m_146870_();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult pResult) {
        // A block hit removes the projectile only on the side where f_46443_ is false, and only
        // when the hit block's state passes m_280555_.
        if(!this.m_9236_().f_46443_ && this.m_9236_().m_8055_(pResult.m_82425_()).m_280555_()) {
            this.m_146870_();
        }
    }

    @Override
    public void onRemovedFromWorld() {
        // The sound and burst are produced only where f_46443_ is true, and
        // super.onRemovedFromWorld runs on both sides.
        if(this.m_9236_().f_46443_) {
            Vec3 pos = this.m_20182_();

            this.m_9236_().m_7785_(
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                SoundEvents.f_215740_,
                SoundSource.NEUTRAL,
                0.8F, 1.2F, false
            );

            // The 15 particles get offsets of (roll - 0.5) * 0.4 per axis; a roll of 0.75 gives
            // 0.1.
            for(int i = 0; i < 15; i++) {
                ParticleUtils.createParticle(
                    m_9236_(),
                    new GlowingParticleData(new java.awt.Color(150, 0, 255), 0.3F, 20, 0.2F),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                    (f_19796_.m_188500_() - 0.5) * 0.4,
                    (f_19796_.m_188500_() - 0.5) * 0.4,
                    (f_19796_.m_188500_() - 0.5) * 0.4,
                    0.05
                );
            }
        }

        super.onRemovedFromWorld();
    }

    @Override
    protected void m_8097_() {}
    @Override
    protected void m_7378_(CompoundTag pCompound) {
        // The parent data and the target are stored. duration is not, so after loading it is 160 again.
        super.m_7378_(pCompound);
        // The int id is reloaded but is only a hint, since m_8119_ checks it against the UUID.
        this.targetId = pCompound.m_128451_("TargetId");
        // The UUID is read only if the key exists, so data without it leaves targetUUID null and
        // the UUID fallback is skipped.
        if(pCompound.m_128403_("TargetUUID")) this.targetUUID = pCompound.m_128342_("TargetUUID");
    }

    @Override
    protected void m_7380_(CompoundTag pCompound) {
        super.m_7380_(pCompound);
        pCompound.m_128405_("TargetId", this.targetId);
        // Written only when set, which pairs with the presence check made when loading.
        if(this.targetUUID != null) pCompound.m_128362_("TargetUUID", this.targetUUID);
    }

    @Nonnull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet is used so the client side creates this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
