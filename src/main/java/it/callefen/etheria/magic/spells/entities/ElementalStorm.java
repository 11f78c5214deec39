/*
 * Runs a storm entity through timed phases keyed on its ticks counter. First comes a 30-tick
 * growth animation of rising particle rings, then a whirling phase until ticks reaches duration,
 * then a 30-tick shrink that ends in a particle and sound burst. While m_5776_() is false, the
 * same per-call method also plays beam and fog effects, pulls and hurts living entities inside its
 * box, launches IcySpearEntity instances, drifts toward the nearest entity when none is close, and
 * removes itself. radius, duration and element must be set before spawning, because writeSpawnData
 * copies only those three to the other side.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.ethecore.systems.vfx.VFXUtils;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.ethecore.systems.vfx.data.FogData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

/**
 * Implements IEntityAdditionalSpawnData so that writeSpawnData and readSpawnData carry extra
 * fields with the packet built in m_5654_.
 */
public class ElementalStorm extends Projectile implements IEntityAdditionalSpawnData {
    /**
     * Base damage, used when context is null and halved for each spear. It is not in the spawn
     * data, so an instance built by readSpawnData keeps 0.
     */
    private float damage;
    /**
     * Tick at which the whirl phase ends; the shrink phase runs 30 ticks past it. It is a float
     * and is cast to int only for the final-burst check.
     */
    private float duration;
    /**
     * No constructor sets this, so it stays 0 until setRadius or m_7378_ supplies a value, and
     * every particle shape scales with it.
     */
    private float radius;
    private Element element = Element.AERO;
    /**
     * When non-null, resolve() supplies damage and crit for each hit and is handed to every spear.
     * Otherwise damage is used with no crit. m_7380_ does not save it.
     */
    public DamageContext context;
    /**
     * Incremented at the start of each m_8119_ call, so the first call sees -1 and the fog fires
     * on the third call, when ticks is 1.
     */
    private int ticks = -2;

    /**
     * Leaves every storm field at its default: element AERO, and damage, duration and radius all
     * 0.
     */
    public ElementalStorm(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * duration stays 0 here. With 0, only the growth animation runs, the final burst fires at
     * ticks 29, and no whirl, pull or damage happens.
     */
    public ElementalStorm(Level level, float damage, Element element) {
        super(EntityRegistry.FROZEN_STORM.get(), level);
        this.damage = damage;
        this.element = element;
        this.m_20242_(true);
    }

    /**
     * Same as the constructor above but also sets duration, widening the int to float.
     */
    public ElementalStorm(Level level, int duration, float damage, Element element) {
        super(EntityRegistry.FROZEN_STORM.get(), level);
        this.damage = damage;
        this.element = element;
        this.duration = duration;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        ticks++;

        Color mainColor = ElementsUtils.getColorByElement(this.element);
        Color endColor = ElementsUtils.getEndColorByElement(this.element);

        if (!m_9236_().m_5776_()) {
            // Beam fires once, from 15 units above down to the storm, on the first whirl tick.
            if (ticks == 30) {
                VFXUtils.play(m_9236_(), new BeamData(this.m_20182_().m_82520_(0, 15, 0), this.m_20182_(), new Color(255, 255, 255), mainColor, 1.5f, 20, BeamData.BeamStyle.STATIC));
            }

            // Fog covers the whole life. With radius 5 and duration 200, it is centred 1.5 up,
            // sized 5.5, and lasts 230 ticks, ending with the shrink phase.
            if (ticks == 1) {
                VFXUtils.play(m_9236_(), new FogData(this.m_20182_().m_82520_(0, this.radius * 0.3, 0), this.radius * 1.1f, mainColor, endColor, (int) this.duration + 30));
            }

        }

        // At ticks -1 and 0 the height is at most 0, so no layers draw. progress then climbs to
        // 29/30.
        if (ticks < 30) {
            // Animazione di espansione della tempesta
            float progress = (float) ticks / 30.0f;
            float currentRadius = this.radius * progress;
            float maxHeight = this.radius * 1.6f;
            float currentHeight = maxHeight * progress;

            ParticleUtils.drawAnimatedCylNoUp(ParticleTypes.f_175821_, m_9236_(), m_20182_(), ticks, currentRadius * 1.2);

            // Layers are 0.8 apart and narrow linearly to half width at maxHeight. With radius 5
            // at ticks 15, the top layer at 3.2 has layerRadius 2.5*(1-0.4*0.5)=2.0 and gets 16
            // particles.
            for (float yLayer = 0; yLayer < currentHeight; yLayer += 0.8f) {
                float layerProgress = yLayer / maxHeight;
                float layerRadius = currentRadius * (1.0f - layerProgress * 0.5f);

                for (int i = 0; i < layerRadius * 8; i++) {
                    // Particles are spaced evenly round each ring, and the whole ring is rotated 5
                    // degrees per tick.
                    double angle = (i * (2 * Math.PI / (layerRadius * 8))) + Math.toRadians(ticks * 5);
                    double x = m_20185_() + Math.cos(angle) * layerRadius;
                    double z = m_20189_() + Math.sin(angle) * layerRadius;
                    double y = m_20186_() + yLayer;

                    m_9236_().m_7106_(new GlowingParticleData(ElementsUtils.getRandomColorByElement(this.element), 0.3f, 20, 0.9f), x, y, z, 0, 0.1, 0);
                }
            }
        } else if (ticks < duration) {
            float maxRadians = (float) Math.toRadians(360.0);
            float radius = this.getRadius();
            // Seeded with ticks, so offsets and spin directions repeat for any two calls at the
            // same ticks value. The same generator also feeds the spiral jitter below.
            Random random = new Random(ticks);

            // Rings stack every 0.8 up to twice the radius, each of radius i/2.5 at height i*0.8.
            // With radius 5, the i=0 ring has radius 0 and draws nothing, and the top ring, i=9.6,
            // has radius 3.84 at height 7.68.
            for (float i = 0; i <= radius * 2.0f; i += 0.8f) {
                double xOff = (random.nextDouble() - 0.5D) * 0.6D;
                double zOff = (random.nextDouble() - 0.5D) * 0.6D;
                float ringRadius = i / 2.5f;
                // Each ring picks its own direction and spins 4 degrees per tick.
                boolean rotateClockwise = random.nextBoolean();

                for (int x = 0; x < ringRadius * 8.0F; ++x) {
                    float step = maxRadians / (ringRadius * 8.0F);
                    float animOffset = (float) Math.toRadians(ticks * (rotateClockwise ? 4 : -4));
                    double X = Math.sin(x * step + animOffset) * ringRadius + xOff;
                    double Z = Math.cos(x * step + animOffset) * ringRadius + zOff;

                    // i never exceeds 2 radius, so heightFactor peaks at 0.8 and the top rings
                    // stop short of the full end colour.
                    float heightFactor = i / (radius * 2.5f);
                    int color = blendColors(ElementsUtils.getColorByElement(element), ElementsUtils.getEndColorByElement(element), heightFactor);

                    ParticleUtils.createParticle(m_9236_(), new GlowingParticleData(new Color(color), 0.4f, 10, 0.15f), this.m_20185_() + X, this.m_20186_() + i * 0.8f, this.m_20189_() + Z, 1, 0.01, 0.01, 0.01, 0.01);
                }
            }

            // Five streams sit 72 degrees apart on a 100-tick cycle. At ticks 125 with radius 4,
            // progress is 0.25, radiusFactor is 1.5, and each stream sits 3 from the centre and 2
            // up.
            for (int j = 0; j < 5; j++) {
                double progress = (double) (ticks % 100) / 100.0;
                double angle = Math.toRadians(progress * 360.0 + j * 72);
                double radiusFactor = 1.0 + Math.sin(progress * Math.PI * 2) * 0.5;
                double xOffset = Math.cos(angle) * radiusFactor * radius * 0.5;
                double zOffset = Math.sin(angle) * radiusFactor * radius * 0.5;

                // Three points per stream, 0.3 apart vertically, each drawn twice at the same
                // jittered spot: once as a glow and once as f_175821_.
                for (int i = 0; i < 3; i++) {
                    double yOffset = progress * radius * 2.0 + (i - 1) * 0.3;
                    double randomOffsetX = (random.nextDouble() - 0.5) * 0.3;
                    double randomOffsetY = (random.nextDouble() - 0.5) * 0.7;
                    double randomOffsetZ = (random.nextDouble() - 0.5) * 0.3;

                    ParticleUtils.createParticle(m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(this.element), 0.5f, 15, 0.2f), this.m_20185_() + xOffset + randomOffsetX, this.m_20186_() + yOffset + randomOffsetY, this.m_20189_() + zOffset + randomOffsetZ, 1, 0.02, 0.02, 0.02, 0.02);
                    ParticleUtils.createParticle(m_9236_(), ParticleTypes.f_175821_, this.m_20185_() + xOffset + randomOffsetX, this.m_20186_() + yOffset + randomOffsetY, this.m_20189_() + zOffset + randomOffsetZ, 1, 0.02, 0.02, 0.02, 0.02);
                }
            }
        } else if (ticks < duration + 30) {
            // Animazione di rimpicciolimento
            float progress = (float) (ticks - duration) / 30.0f;
            float currentProgress = 1.0f - progress; // Invertito per il rimpicciolimento
            // Mirrors the growth shape. At ticks duration+15 with radius 5, currentProgress is
            // 0.5, so the radius is 2.5 and the height is 4.
            float currentRadius = this.radius * currentProgress;
            float maxHeight = this.radius * 1.6f;
            float currentHeight = maxHeight * currentProgress;

            for (float yLayer = 0; yLayer < currentHeight; yLayer += 0.8f) {
                float layerRadius = currentRadius * (1.0f - (yLayer / maxHeight * 0.5f));

                for (int i = 0; i < layerRadius * 8; i++) {
                    // Layers narrow the same way as in growth, but spin 3 degrees per tick and
                    // emit particles with a downward speed of 0.05.
                    double angle = (i * (2 * Math.PI / (layerRadius * 8))) + Math.toRadians(ticks * 3);
                    double x = m_20185_() + Math.cos(angle) * layerRadius;
                    double z = m_20189_() + Math.sin(angle) * layerRadius;
                    double y = m_20186_() + yLayer;

                    m_9236_().m_6493_(new GlowingParticleData(ElementsUtils.getRandomColorByElement(this.element), 0.2f, 20, 0.9f), true, x, y, z, 0, -0.05, 0);
                }
            }
        }

        // Duration is truncated by the int cast, so duration 100.5 bursts at ticks 129. This check
        // sits outside the m_5776_() guard.
        if (ticks == (int) duration + 30 - 1) {
            ParticleUtils.createParticle(m_9236_(), ParticleTypes.f_175821_, this.m_20182_(), 100, this.radius, 0.2, this.radius, 0.05);
            ParticleUtils.createParticle(m_9236_(), ParticleTypes.f_123790_, this.m_20182_(), 50, this.radius, 0.5, this.radius, 0);
            this.m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11983_, SoundSource.WEATHER, 0.5f, 0.5f, false);
        }

        if (!this.m_9236_().m_5776_()) {
            // With f_19797_ 2 ahead of ticks, an integer duration d first passes this check at
            // ticks d+29. That is the same call as the burst above, which has already played.
            if (this.f_19797_ > this.duration + 30) {
                this.m_146870_();
                return;
            }

            // Strictly between 30 and duration, so the beam tick does not pull or hurt yet. The
            // box's 1.6 radius height matches the particle column.
            if (ticks > 30 && ticks < duration) {
                List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class,
                        this.m_20191_().m_82377_(this.radius, this.radius * 1.6f, this.radius));

                for (LivingEntity entity : entities) {
                    // && binds tighter than ||, so the owner comparison by m_20149_ happens only
                    // when an owner exists. Entities whose m_6084_() is false are skipped as well.
                    if (this.m_19749_() != null && entity.m_20149_().equals(this.m_19749_().m_20149_()) || !entity.m_6084_()) continue;

                    // Both are reapplied with 40 ticks on every call, so they keep being refreshed
                    // while the entity stays inside.
                    entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3));
                    entity.m_146917_(40);

                    // Hits land at ticks 60, 90 and so on below duration. resolve() is called once
                    // per entity per hit, so each target gets its own result.
                    if (ticks % 30 == 0) {
                        DamageContext.DamageResult damageResult;

                        if (context != null) {
                            damageResult = context.resolve();
                        } else {
                            damageResult = new DamageContext.DamageResult(this.getDamage(), false);
                        }

                        // The owner is passed only when it is a LivingEntity. A true return spawns
                        // blue-white particles at the target.
                        if (ElementHandler.addElement(
                                this.m_19749_() instanceof LivingEntity owner ? owner : null,
                                entity, this.getElement(), damageResult.damage(), 200, true, damageResult.isCrit())) {
                            ParticleUtils.createParticle(m_9236_(),
                                    new GlowingParticleData(new Color(150, 200, 255), 0.4f, 15, 0.9f),
                                    entity.m_146892_(), 10, 0.3, 0.3, 0.3, 0.1);
                        }
                    }

                    // The target point lies at the entity's distance minus 0.2, clamped to 1..2.5.
                    // Its angle is the entity's bearing plus 1.5 degrees times ticks, and its
                    // height rises 1 per 50 ticks after 30, capped at 4. At ticks 80, that is 120
                    // degrees ahead and 1 up.
                    double distance = entity.m_20182_().m_82554_(this.m_20182_());
                    double radius = Math.max(1, Math.min(2.5, distance - 0.2));
                    double theta = Math.atan2(entity.m_20189_() - this.m_20189_(), entity.m_20185_() - this.m_20185_()) + Math.toRadians(ticks * 1.5);
                    double y = Math.min(4, (ticks - 30) / 50.0);

                    double x = this.m_20185_() + Math.cos(theta) * radius;
                    double z = this.m_20189_() + Math.sin(theta) * radius;
                    y += this.m_20186_();

                    // Velocity is 15% of the gap to that point, so a 2.5 gap gives 0.375.
                    entity.m_20334_((x - entity.m_20185_()) * 0.15, (y - entity.m_20186_()) * 0.15, (z - entity.m_20189_()) * 0.15);
                    // Players also receive the same vector in an EntityVelocityPacket.
                    if (entity instanceof ServerPlayer){
                        ServerPlayer serverPlayer = (ServerPlayer) entity;
                        Networking.sendToClient(serverPlayer, new EntityVelocityPacket((x - entity.m_20185_()) * 0.15, (y - entity.m_20186_()) * 0.15, (z - entity.m_20189_()) * 0.15));
                    }

                }

                // Every 40 ticks inside the whirl, one spear spawns 3 to 5 above the storm, since
                // nextInt(1,4) gives 1 to 3. It gets half damage, the CRYO colour whatever the
                // element, and this context, which may be null.
                if (ticks % 40 == 0) {
                    Vec3 pos = new Vec3(m_20185_(), m_20186_() + 2 + RandomUtils.random().nextInt(1, 4),m_20189_());
                    Vec3 vec3 = new Vec3(Math.random() - 0.5, 0.2, Math.random() - 0.5).m_82541_().m_82490_(0.3);

                    // The line runs from 2 above the storm to pos plus twice vec3.
                    ParticleUtils.drawParticleLine(new GlowingParticleData(ElementsUtils.getColorByElement(element), 0.5f, 10, 0.9f), m_9236_(), this.m_20182_().m_82520_(0, 2, 0), pos.m_82549_(vec3.m_82490_(2)), 15, 0.1f, 0.1f);

                    IcySpearEntity spear = new IcySpearEntity(m_9236_(), this.damage / 2, ElementsUtils.getColorByElement(Element.CRYO).getRGB());
                    spear.m_146884_(pos); // Spawn position
                    spear.setContext(context);

                    spear.m_20256_(vec3); // Movement
                    spear.m_20242_(false); // Gravity enabled

                    m_9236_().m_7967_(spear);
                }
            }

            // Se non ci sono bersagli nel raggio, si muove lentamente verso il più vicino; altrimenti rallenta
            List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class,
                    this.m_20191_().m_82400_(this.radius));

            // The storm is a Projectile, not a LivingEntity, so only the owner needs excluding.
            // Unlike the 15-range search below, entities with m_6084_() false still count here.
            boolean flag = entities.stream().anyMatch(e -> e != this.m_19749_());

            // With nobody close, the storm heads at speed 0.05 toward the nearest qualifying
            // entity within 15 on each axis. It moves horizontally only, because the target takes
            // the storm's own height. With no entity at all, velocity is left unchanged.
            if (!flag) {
                double radius = 15.0;
                AABB box = new AABB(
                        this.m_20182_().m_82520_(-radius, -radius, -radius),
                        this.m_20182_().m_82520_(radius, radius, radius)
                );

                List<LivingEntity> livingEntities = this.m_9236_().m_6443_(
                        LivingEntity.class,
                        box,
                        entity -> entity.m_6084_() && entity != this.m_19749_()
                );

                livingEntities.stream()
                        .min(Comparator.comparingDouble(entity -> entity.m_20280_(this)))
                        .ifPresent(target -> {
                            Vec3 targetPos = new Vec3(target.m_20185_(), this.m_20186_(), target.m_20189_());
                            Vec3 smoothVelocity = targetPos.m_82546_(this.m_20182_()).m_82541_().m_82490_(0.05);
                            this.m_20256_(smoothVelocity);
                        });

            } else {
                // Decays by 10% per call, so 0.05 falls to about 0.0295 after five calls.
                this.m_20256_(this.m_20184_().m_82490_(0.9));
            }

            // Runs after steering, so the new velocity takes effect in this same call.
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }
    }

    /**
     * Blends linearly per channel, with the factor clamped to 0..1 and truncated to int. From
     * (0,100,200) to (200,100,0) at 0.25, this gives (50,100,150), returned as packed RGB with
     * full alpha.
     */
    private int blendColors(Color color1, Color color2, float factor) {
        factor = Math.max(0.0f, Math.min(1.0f, factor));
        int r = (int) (color1.getRed() + (color2.getRed() - color1.getRed()) * factor);
        int g = (int) (color1.getGreen() + (color2.getGreen() - color1.getGreen()) * factor);
        int b = (int) (color1.getBlue() + (color2.getBlue() - color1.getBlue()) * factor);
        return new Color(r, g, b).getRGB();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // context is not stored, so a reloaded storm has none. ticks is restored with f_19797_,
        // which stays 2 ahead of it, so the phases and the removal check go on where they were.
        this.damage = compound.m_128457_("damage");
        // Element.ofString parses the lower-case name that m_7380_ writes.
        this.element = Element.ofString(compound.m_128461_("element"));
        this.radius = compound.m_128457_("radius");
        this.duration = compound.m_128457_("duration");
        // Saves without a ticks key keep the initial -2.
        if (compound.m_128441_("ticks")) {
            this.ticks = compound.m_128451_("ticks");
            this.f_19797_ = this.ticks + 2;
        }
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", this.damage);
        // Stored by lower-case name here, unlike writeSpawnData, which sends the ordinal.
        compound.m_128359_("element", this.element.name().toLowerCase(Locale.ROOT));
        compound.m_128350_("radius", this.radius);
        compound.m_128350_("duration", this.duration);
        compound.m_128405_("ticks", this.ticks);
    }

    public boolean m_6063_() {
        return false;
    }

    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        // The Forge spawning packet lets writeSpawnData and readSpawnData carry the extra fields.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Must stay in the same order as readSpawnData: radius, duration, then element ordinal.
        buffer.writeFloat(this.radius);
        buffer.writeFloat(this.duration);
        buffer.writeInt(this.element.ordinal());
    }

    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        this.radius = buffer.readFloat();
        this.duration = buffer.readFloat();
        // Looked up by ordinal, so both sides need the same Element constant order. An
        // out-of-range value throws ArrayIndexOutOfBoundsException.
        this.element = Element.values()[buffer.readInt()];
    }

    public float getDamage() {
        return damage;
    }

    public float getDuration() {
        return duration;
    }

    public float getRadius() {
        return radius;
    }

    public Element getElement() {
        return element;
    }

    public DamageContext getContext() {
        return context;
    }

    public int getTicks() {
        return ticks;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /**
     * Nothing in this class resends duration after the spawn data is written, so set it before
     * spawning.
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Like duration, radius reaches the other side only through the spawn data.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    /**
     * Does not adjust f_19797_, so the removal check keeps its own count.
     */
    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    /**
     * Spears spawned after this call also receive the new context.
     */
    public void setContext(DamageContext context) {
        this.context = context;
    }
}
