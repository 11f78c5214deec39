/*
 * Defines a falling projectile that carries an element and a damage value in synced entity data,
 * trails colored particles on the side where f_46443_ is true, and on hitting an entity or a block
 * spawns a ShockwaveEntity and spreads its element to nearby living entities before removing
 * itself. The setters write synced keys and the getters read them back, so values set on one side
 * are read the same on the other. cachedColor is filled by setElement or, failing that, on the
 * first render() call. render() draws a cylinder from the synced center and radius, while
 * explode() reads the plain explosionRadius field instead.
 */
package it.callefen.etheria.entities;

import it.callefen.etheria.client.particles.BlockParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Projectile whose element and damage go through synced data, so both sides read the same values.
 * centerPos and explosionRadius are also kept in synced data for client rendering; none of centerPos,
 * explosionRadius and cachedColor are saved.
 */
public class Meteorite extends ThrowableProjectile {

    /**
     * m_8097_ gives each of these keys its starting value (DAMAGE 5, ELEMENT_NAME the name of
     * AERO, center all zero, RADIUS 2.5), and every getter and setter below goes through them.
     */
    private static final EntityDataAccessor<Integer> DAMAGE = SynchedEntityData.m_135353_(Meteorite.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> ELEMENT_NAME = SynchedEntityData.m_135353_(Meteorite.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> CENTER_X = SynchedEntityData.m_135353_(Meteorite.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CENTER_Y = SynchedEntityData.m_135353_(Meteorite.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CENTER_Z = SynchedEntityData.m_135353_(Meteorite.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(Meteorite.class, EntityDataSerializers.f_135029_);

    private Vec3 centerPos = Vec3.f_82478_;
    /**
     * explode() reads this field, not the synced RADIUS; both start at 2.5 and setExplosionRadius
     * changes both together, but only the synced copy reaches getExplosionRadius().
     */
    private float explosionRadius = 2.5f;
    /**
     * Stays null until setElement runs or render() first fills it; because the color is random per
     * element, each refill may give a different shade.
     */
    private Color cachedColor = null;

    public Meteorite(EntityType<? extends Meteorite> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Stores the enum constant's name so getElement can parse it back with valueOf; the cached
     * color is picked again on every call.
     */
    public void setElement(Element element) {
        this.f_19804_.m_135381_(ELEMENT_NAME, element.name());
        this.cachedColor = ElementsUtils.getRandomColorByElement(element);
    }

    /**
     * A stored string that names no Element constant falls back to AERO instead of throwing.
     */
    public Element getElement() {
        try {
            return Element.valueOf(this.f_19804_.m_135370_(ELEMENT_NAME));
        } catch (IllegalArgumentException e) {
            return Element.AERO;
        }
    }

    public void setDamage(int baseDamage) {
        this.m_20088_().m_135381_(DAMAGE, baseDamage);
    }

    public int getDamage() {
        return this.m_20088_().m_135370_(DAMAGE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Adds a further -0.05 to the vertical motion on every call unless m_20068_() is true,
        // after super has run its own update.
        if (!this.m_20068_()) {
            this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.05D, 0.0D));
        }

        // Particles are spawned only on the side where f_46443_ is true; the server side skips
        // render() entirely.
        if (this.m_9236_().f_46443_) {
            this.render();
        }

        // Removes the meteorite once it falls more than 10 below m_141937_(); for example, if that
        // returns -64 it goes at any Y under -74.
        if (this.m_20186_() < this.m_9236_().m_141937_() - 10) {
            this.m_146870_();
        }
    }

    /**
     * Draws three colored block particles within ±0.25 of the current position, drifting at a
     * tenth of the motion, then a trail from the previous position to the current one, then the
     * blast-zone cylinder.
     */
    private void render() {
        if (cachedColor == null) {
            cachedColor = ElementsUtils.getRandomColorByElement(getElement());
        }

        Vec3 pos = this.m_20182_();
        Vec3 motion = this.m_20184_();

        for (int i = 0; i < 3; i++) {
            this.m_9236_().m_6493_(
                    new BlockParticleData(cachedColor, (float) (0.4f + this.f_19796_.m_188501_() * 0.3f), 10, 1.5f),
                    true,
                    pos.f_82479_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    pos.f_82480_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    pos.f_82481_ + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                    motion.f_82479_ * 0.1,
                    motion.f_82480_ * 0.1,
                    motion.f_82481_ * 0.1
            );
        }

        // The trail gets (speed × 15) + 2 particles, truncated: speed 1.0 gives 17, speed 0.5
        // gives 9, and a still meteorite still gets 2.
        double speed = motion.m_82553_();
        Vec3 prev = new Vec3(this.f_19854_, this.f_19855_, this.f_19856_);
        Vec3 path = pos.m_82546_(prev).m_82541_();
        int particleCount = (int) (speed * 15) + 2;

        for (int i = 0; i < particleCount; i++) {
            // progress runs from 0 up to (n-1)/n, so trail points start at the previous position
            // and stop just short of the current one.
            double progress = (double) i / particleCount;
            double lx = prev.f_82479_ + (pos.f_82479_ - prev.f_82479_) * progress;
            double ly = prev.f_82480_ + (pos.f_82480_ - prev.f_82480_) * progress;
            double lz = prev.f_82481_ + (pos.f_82481_ - prev.f_82481_) * progress;

            // Scatter widens from 0.3 at the old position to just under 0.5 near the new one.
            double jitter = 0.3 + (progress * 0.2);
            double px = lx + (this.f_19796_.m_188500_() - 0.5) * jitter;
            double py = ly + (this.f_19796_.m_188500_() - 0.5) * jitter;
            double pz = lz + (this.f_19796_.m_188500_() - 0.5) * jitter;

            // A coin flip picks either a glowing particle in the element color or the vanilla
            // type; only the vanilla one is given an upward drift of 0.05.
            ParticleOptions pType = this.f_19796_.m_188499_() ? new GlowingParticleData(cachedColor, 0.2f, 20, 0.5f) : ParticleTypes.f_123796_;

            if (pType == ParticleTypes.f_123796_) {
                this.m_9236_().m_6493_(pType, true, px, py, pz, 0.0, 0.05, 0.0);
            } else {
                this.m_9236_().m_6493_(pType, true, px, py, pz, 0.0, 0.0, 0.0);
            }
        }

        // The cylinder always uses a PYRO color whatever the meteorite's element, and is centered
        // on the synced center position with the synced radius, animated by f_19797_.
        ParticleUtils.drawAnimatedCyl(this.m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.PYRO), 0.35f, 20, 0.025f), this.getCenterPos(), this.f_19797_, this.getExplosionRadius(), 10);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);

        // Damage, element and explosion only run where f_46443_ is false, so the client never
        // applies them twice.
        if (!this.m_9236_().f_46443_) {
            Entity target = result.m_82443_();

            // The target first takes getDamage() as damage, then living targets also get the
            // element with getDamage() as its amount.
            target.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), this.getDamage());

            if (target instanceof LivingEntity living) {
                ElementHandler.addElement(living, this.getElement(), this.getDamage(), 500, true);
            }

            // The explosion is centered on the hit location, not on the meteorite's own position.
            this.explode(result.m_82450_());
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        super.m_8060_(result);

        if (!this.m_9236_().f_46443_) {
            // A block hit skips direct damage and goes straight to the explosion.
            this.explode(result.m_82450_());
        }
    }

    /**
     * The shockwave gets 1.5 times the radius and half the damage: radius 2.5 and damage 5 give a
     * shockwave of radius 3.75 dealing 2.5. Living entities in a box of ±radius around the impact
     * then receive the element at integer half damage, so 5 becomes 2.
     */
    private void explode(Vec3 impactPos) {
        Level level = this.m_9236_();

        // owner is null when m_19749_() is not a LivingEntity; the owner check below then excludes
        // nobody.
        LivingEntity owner = this.m_19749_() instanceof LivingEntity l ? l : null;

        ShockwaveEntity shockwave = new ShockwaveEntity(
                level,
                impactPos,
                owner,
                this.explosionRadius * 1.5f,
                this.getDamage() / 2.0f
        );

        level.m_7967_(shockwave);

        AABB area = new AABB(impactPos, impactPos).m_82400_(this.explosionRadius);
        level.m_45976_(LivingEntity.class, area).forEach(e -> {
            if (e != owner) {
                ElementHandler.addElement(e, this.getElement(), this.getDamage() / 2, 200, true);
            }
        });

        // Removal right after the first impact keeps a later hit from exploding a second time.
        this.m_146870_();
    }

    @Override
    public void m_6043_() {
        // Removes the meteorite once f_19797_ passes 300, whatever else happens.
        if (this.f_19797_ > 300) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DAMAGE, 5);
        this.f_19804_.m_135372_(ELEMENT_NAME, Element.AERO.name());
        this.f_19804_.m_135372_(CENTER_X, 0.0f);
        this.f_19804_.m_135372_(CENTER_Y, 0.0f);
        this.f_19804_.m_135372_(CENTER_Z, 0.0f);
        this.f_19804_.m_135372_(RADIUS, 2.5f);
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Only damage and the element name are written; center, radius and color are rebuilt from
        // defaults after loading.
        compound.m_128405_("damage", this.getDamage());
        compound.m_128359_("element", this.getElement().name());
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.setDamage(compound.m_128451_("damage"));
        // The element is restored only when the key exists; an unknown name is ignored and the
        // current element is kept. A restored element also picks a fresh cachedColor through
        // setElement.
        if (compound.m_128441_("element")) {
            try {
                this.setElement(Element.valueOf(compound.m_128461_("element")));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Rebuilt from three float keys, so any position set here comes back with float precision
     * only.
     */
    public Vec3 getCenterPos() { return new Vec3(this.f_19804_.m_135370_(CENTER_X), this.f_19804_.m_135370_(CENTER_Y), this.f_19804_.m_135370_(CENTER_Z)); }
    public float getExplosionRadius() { return this.f_19804_.m_135370_(RADIUS); }
    public Color getCachedColor() { return this.cachedColor; }

    public void setCenterPos(Vec3 centerPos) {
        this.centerPos = centerPos;
        // Each coordinate is cast to float before syncing, matching the float serializer of the
        // center keys.
        this.f_19804_.m_135381_(CENTER_X, (float) centerPos.f_82479_);
        this.f_19804_.m_135381_(CENTER_Y, (float) centerPos.f_82480_);
        this.f_19804_.m_135381_(CENTER_Z, (float) centerPos.f_82481_);
    }
    public void setExplosionRadius(float explosionRadius) {
        this.explosionRadius = explosionRadius;
        this.f_19804_.m_135381_(RADIUS, explosionRadius);
    }
    public void setCachedColor(Color cachedColor) { this.cachedColor = cachedColor; }
}
