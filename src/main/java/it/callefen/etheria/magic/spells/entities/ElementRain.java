/*
 * Runs a lingering area spell entity whose lifetime, radius, damage, period and element live in
 * synced entity data, with defaults set in m_8097_ and saved and loaded alongside color in m_7380_
 * and m_7378_. Each m_8119_ call recolors from the element, draws a cylinder 17.075 below the
 * entity and sends a widening ring of particle packets sized by currentRadius. Once f_19797_
 * passes 60, every getFrequency() counts it calls spawnRainEffects. That method picks a point in a
 * box dropped 18 below the entity, may aim at a living entity found there, and hands a new
 * ElementalRainFall this rain's element, damage, context and owner.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.MthUtils;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ElementRain extends Projectile {
    /**
     * Each accessor is registered against this class, so every instance carries its own synced
     * copy; ELEMENT holds a string that Element.ofString parses each time it is read.
     */
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(ElementRain.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(ElementRain.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(ElementRain.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> PERIOD = SynchedEntityData.m_135353_(ElementRain.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> ELEMENT = SynchedEntityData.m_135353_(ElementRain.class, EntityDataSerializers.f_135030_);
    /**
     * Re-derived at the start of every m_8119_ call from a random color of the element, so a value
     * given through setColor or read from the tag lasts only until the next call.
     */
    private int color;
    public DamageContext context;
    /**
     * Starts at 1 and grows toward 1.2 times getRadius(); it sets both the particle loop count and
     * the particles' spread and size.
     */
    private double currentRadius = 1.0;
    /**
     * Entries are taken from the head only, one per m_8119_ call, so a due entry behind a
     * not-yet-due head waits.
     */
    private final LinkedList<DelayedRunnable> taskQueue = new LinkedList<>();

    public ElementRain(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        color = ElementsUtils.getRandomColorByElement(Element.ofString(getElement())).getRGB();

        // Only runs when m_5776_ returns false, and only once f_19797_ reaches the head's
        // startedAt plus delay.
        if (!m_9236_().m_5776_() && !taskQueue.isEmpty() && taskQueue.getFirst().startedAt + taskQueue.getFirst().delay <= f_19797_)
            taskQueue.pop().runnable.run();

        ParticleUtils.drawAnimatedCyl(m_9236_(), m_20182_().m_82520_(0, -17.075, 0), f_19797_, getRadius(), new Color(color));

        float radius = getRadius();

        // The lifetime check does not return, so the particle loop and the rain spawn still run in
        // this same call.
        if (f_19797_ > getLifetime()) m_146870_();

        // The loop runs ceil(currentRadius) times: currentRadius 1.0 gives one iteration, 2.5
        // gives three (i = 0, 1, 2).
        for (int i = 0; i < currentRadius; i++) {
            // Generate a random direction vector with an initial magnitude
            final Vec3 randomDirection = new Vec3(1, 0, 0)
                    .m_82524_((float) Math.toRadians(f_19796_.m_188501_() * 360))
                    .m_82490_(MthUtils.randomFloat(f_19796_));

            // Calculate random offsets within the circle
            final double randomXOffset = MthUtils.randomFloat(f_19796_) * currentRadius;
            // Z is scaled by the half-chord sqrt(r² − x²) at the chosen X, which keeps the point
            // inside the circle when the random factors stay within [-1, 1]; for r 2 and x 1.2 the
            // Z bound is 1.6.
            final double randomZOffset = MthUtils.randomFloat(f_19796_) * Math.sqrt(currentRadius * currentRadius - randomXOffset * randomXOffset);

            // Send the particle packet with the adjusted direction
            Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(color, (float) (1 + currentRadius / 2), 60, 0.025f, 1.0f).setOptimized(false),
                    this.m_20185_() + randomXOffset,
                    this.m_20186_() + MthUtils.randomFloat(f_19796_) * currentRadius / 10,
                    this.m_20189_() + randomZOffset,
                    randomDirection.f_82479_ * 0.46, randomDirection.f_82480_ * 0.1, randomDirection.f_82481_ * 0.46
            ));
        }

        // With the default radius 5 the target is 6 and each step adds (6 − 1) / 164 ≈ 0.0305, so
        // growth from 1 takes 164 calls and may overshoot 6 by less than one step.
        if (currentRadius < radius * 1.2) {
            currentRadius += (radius * 1.2 - 1) / 164;
        }

        // A frequency of 0 makes the modulo throw ArithmeticException.
        if (f_19797_ > 60 && f_19797_ % getFrequency() == 0) spawnRainEffects();
    }

    private void spawnRainEffects() {
        // The entity's box is inflated by the radius on every axis, then moved down 18 to line up
        // with the cylinder drawn below.
        final AABB areaOfEffect = this.m_20191_().m_82400_(getRadius()).m_82386_(0, -18, 0);
        // The owner from m_19749_ is filtered out, so the caster is neither damaged nor picked as
        // a target.
        List<LivingEntity> entities = m_9236_().m_6443_(LivingEntity.class, areaOfEffect, (e) -> !e.equals(this.m_19749_()));

        ElementalRainFall elementalRainFall = new ElementalRainFall(EntityRegistry.ELEMENT_RAIN_FALL.get(), m_9236_());
        elementalRainFall.setElement(getElement());

        // Default landing point: the m_20318_(1) position, raised 1, with random X and Z offsets
        // scaled by the radius.
        Vec3 destinationSpawn = m_20318_(1).m_82520_(
                MthUtils.randomFloat(f_19796_) * getRadius(),
                1,
                MthUtils.randomFloat(f_19796_) * getRadius()
        );

        if (!entities.isEmpty()) {
            for (LivingEntity e : entities) {
                // This only passes when f_19797_ is a multiple of both 30 and the frequency; with
                // the default period 5 that is 90, 120, 150 and so on, while a period of 7 only
                // hits multiples of 210.
                if (this.f_19797_ % 30 == 0 && context != null) {
                    e.m_6469_(m_269291_().m_269425_(), context.resolve().damage());
                }
            }

            // One entity is picked at random; with chance 0.3 the spawn moves to that entity's X
            // and Z, shifted vertically by the gap between this entity's and the target's m_20186_
            // minus 1.
            LivingEntity target = entities.get(f_19796_.m_188503_(entities.size()));

            if (f_19796_.m_188501_() < 0.3f) {
                destinationSpawn = target.m_20318_(1)
                        .m_82520_(0, m_20186_() - target.m_20186_() - 1, 0);
            }
        }

        elementalRainFall.m_146884_(destinationSpawn);
        // The fall's colour comes from the rain's own element, which is also passed through
        // setElement.
        elementalRainFall.setColor(ElementsUtils.getColorByElement(Element.ofString(getElement())).getRGB());
        // The fall starts moving straight down at 2 per call.
        elementalRainFall.m_20334_(0, -2, 0);
        elementalRainFall.m_5602_(this.m_19749_());
        // The context may be null, in which case the fall uses the damage value set on the next
        // line.
        elementalRainFall.setContext(context);
        elementalRainFall.setDamage(this.getDamage());
        m_9236_().m_7967_(elementalRainFall);

        // Draws a particle outline around the new fall's box.
        ParticleUtils.createAABB(m_9236_(), new GlowingParticleData(new Color(color), 0.2f, 15, 0.025f), elementalRainFall.m_20191_(), 15, 0.1);
    }

    @Override
    protected void m_8097_() {
        // Defaults: radius 5, period 5, lifetime 100, damage 8 and element "CRYO".
        f_19804_.m_135372_(RADIUS, 5f);
        f_19804_.m_135372_(PERIOD, 5);
        f_19804_.m_135372_(LIFETIME, 100);
        f_19804_.m_135372_(DAMAGE, 8f);
        f_19804_.m_135372_(ELEMENT, "CRYO");
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Values go through the setters, so loaded settings end up in the synced data.
        this.setRadius(tag.m_128457_("radius"));
        this.setDamage(tag.m_128457_("damage"));
        this.setFrequency(tag.m_128451_("period"));
        this.setLifetime(tag.m_128451_("lifetime"));
        this.setElement(tag.m_128461_("element"));
        this.color = tag.m_128451_("color");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("radius", this.getRadius());
        tag.m_128350_("damage", this.getDamage());
        tag.m_128405_("period", this.getFrequency());
        tag.m_128405_("lifetime", this.getLifetime());
        tag.m_128359_("element", this.getElement());
        tag.m_128405_("color", this.color);
    }

    public void setElement(String element) {
        this.m_20088_().m_135381_(ELEMENT, element);
    }

    public String getElement() {
        return this.m_20088_().m_135370_(ELEMENT);
    }

    public void setLifetime(int duration) {
        this.m_20088_().m_135381_(LIFETIME, duration);
    }

    public void setRadius(float radius) {
        this.m_20088_().m_135381_(RADIUS, radius);
    }

    public void setDamage(float damage) {
        this.m_20088_().m_135381_(DAMAGE, damage);
    }

    public void setFrequency(int period) {
        this.m_20088_().m_135381_(PERIOD, period);
    }

    public float getDamage() {
        return this.m_20088_().m_135370_(DAMAGE);
    }

    public float getRadius() {
        return this.m_20088_().m_135370_(RADIUS);
    }

    public int getLifetime() {
        return this.m_20088_().m_135370_(LIFETIME);
    }

    public int getFrequency() {
        return this.m_20088_().m_135370_(PERIOD);
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

    public void setCurrentRadius(double currentRadius) {
        this.currentRadius = currentRadius;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Pairs a task with the f_19797_ value at which it was queued and a delay; their sum is the
     * earliest count at which m_8119_ runs it.
     */
    private record DelayedRunnable(Runnable runnable,int startedAt, int delay) {
    }
}
