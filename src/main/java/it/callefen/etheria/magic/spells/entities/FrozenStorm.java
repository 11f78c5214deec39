/*
 * Runs a spell storm around its position each time m_8119_ is called and level.m_5776_() is false.
 * On each such call it advances the ticks counter, emits a cone of stacked particle rings and five
 * spiral particle arms, and pulls living entities near it into a rising orbit while slowing them
 * and damaging them at intervals. When nothing is close it drifts toward the nearest living
 * entity, and every 40 ticks it fires an IcySpearEntity. damage, duration, radius and ticks are
 * the shared state. The constructors never set radius, so it stays 0 until setRadius or m_7378_
 * assigns it, and the nested Render draws nothing.
 */
package it.callefen.etheria.magic.spells.entities;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.etheria.bbanimations.IAnimatedEntity;
import it.callefen.etheria.bbanimations.animations.AnimationController;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class FrozenStorm extends Projectile implements IAnimatedEntity {
    /**
     * Returned by getAnimationController; AnimationStartPacket and AnimationStopPacket fetch a
     * controller through that method to start or stop layers on this entity.
     */
    AnimationController controller = new AnimationController(this);


    private float damage;
    private float duration;
    /**
     * Sets the cone height and the spiral size; with the default 0 the ring loop runs only for i =
     * 0, which has zero particles, so no cone is drawn.
     */
    private float radius;
    private int color;
    /**
     * Starts at -2, so the first two calls of m_8119_ bring it to 0, and checks such as ticks % 30
     * == 0 and ticks % 40 == 0 first pass on the second call.
     */
    private int ticks = -2;

    public FrozenStorm(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Leaves duration at 0, so m_8119_ reaches its m_146870_ call once ticks passes 20.
     */
    public FrozenStorm(Level level, float damage, int color) {
        super(EntityRegistry.FROZEN_STORM.get(), level);
        this.damage = damage;
        this.color = color;
        this.m_20242_(true);
    }

    public FrozenStorm(Level level, int duration, float damage, int color) {
        super(EntityRegistry.FROZEN_STORM.get(), level);
        this.damage = damage;
        this.color = color;
        this.duration = duration;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Incremented before the m_5776_ check, so the counter also advances on calls that return
        // early.
        ticks++;
        Level level = this.m_9236_();
        if (level.m_5776_()) {
            return;
        }
        // The threshold is duration + 20, so a duration of 100 triggers this at ticks 121; nothing
        // returns after the call, so the rest of this tick still runs.
        if (this.ticks > duration + 20)
            this.m_146870_();
        float maxRadians = (float) Math.toRadians(360);
        float radius = this.getRadius();
        // Seeded with ticks, so the offsets and spin directions below are the same for any given
        // tick value and change from one call to the next.
        Random random = new Random(ticks);

        // Builds stacked rings: i steps by 0.8 up to radius * 2, each ring has radius i / 2.5 and
        // sits at height i * 0.8; with radius 2 the ring at i = 1.6 has radius 0.64, sits 1.28 up
        // and gets 6 particles, because x < 0.64 * 8 = 5.12.
        for (float i = 0; i <= radius * 2; i += 0.8f) {
            double xOffset = (random.nextDouble() - 0.5) * 0.6;
            double zOffset = (random.nextDouble() - 0.5) * 0.6;
            float currentRadius = (i) / 2.5f;
            // Each ring draws its own spin direction, so neighbouring rings can turn opposite ways
            // at 4 degrees per tick.
            boolean rotateClockwise = random.nextBoolean();

            for (int x = 0; x < currentRadius * 8; x++) {
                // The full circle is divided by currentRadius * 8 rather than by the particle
                // count, so when that product isn't whole the gap closing the ring is shorter than
                // the others.
                float step = (float) (maxRadians / (currentRadius * 8));
                float animOffset = (float) Math.toRadians(ticks * (rotateClockwise ? 4 : -4));

                double X = Math.sin(x * step + animOffset) * currentRadius + xOffset;
                double Z = Math.cos(x * step + animOffset) * currentRadius + zOffset;

                // Divides by radius * 2.5 while i only reaches about radius * 2, so the factor
                // stays near or below 0.8 and the top ring never fully reaches the pale color; at
                // radius 2, i = 1.6 gives 0.32.
                float heightFactor = i / (radius * 2.5f);
                int color = blendColors(
                        new java.awt.Color(50, 100, 255),
                        new java.awt.Color(200, 255, 255),
                        heightFactor
                );

                ParticleUtils.createParticle(level, new GlowingParticleData(new java.awt.Color(color), 0.4f, 10, 0.15f),
                        this.m_20185_() + X, this.m_20186_() + i * 0.8f, this.m_20189_() + Z,
                        1, 0.01, 0.01, 0.01, 0.01);
            }
        }

        // Five arms 72 degrees apart sweep a full turn every 100 ticks; at ticks 25 the arms start
        // at 90 degrees and have risen to a quarter of radius * 2, then drop back to the base when
        // ticks reaches 100.
        for (int j = 0; j < 5; j++) {
            double progress = (ticks % 100) / 100.0;
            double angle = Math.toRadians(progress * 360 + j * 72);
            // Swings between 0.5 and 1.5, so each arm's distance from the centre moves between a
            // quarter and three quarters of radius over every 100-tick cycle.
            double radiusFactor = 1.0 + Math.sin(progress * Math.PI * 2) * 0.5;
            double xOffset = Math.cos(angle) * radiusFactor * radius * 0.5;
            double zOffset = Math.sin(angle) * radiusFactor * radius * 0.5;

            // Three particles per arm, stacked 0.3 apart around yOffset, each paired with a
            // ParticleTypes.f_175821_ particle at the same jittered point.
            for (int i = 0; i < 3; i++) {
                double yOffset = progress * radius * 2 + (i - 1) * 0.3;
                double randomOffsetX = (random.nextDouble() - 0.5) * 0.3;
                double randomOffsetY = (random.nextDouble() - 0.5) * 0.7;
                double randomOffsetZ = (random.nextDouble() - 0.5) * 0.3;

                ParticleUtils.createParticle(level, new GlowingParticleData(new java.awt.Color(100, 150, 255), 0.5f, 15, 0.2f),
                        this.m_20185_() + xOffset + randomOffsetX, this.m_20186_() + yOffset + randomOffsetY, this.m_20189_() + zOffset + randomOffsetZ,
                        1, 0.02, 0.02, 0.02, 0.02);

                ParticleUtils.createParticle(level, ParticleTypes.f_175821_,
                        this.m_20185_() + xOffset + randomOffsetX, this.m_20186_() + yOffset + randomOffsetY, this.m_20189_() + zOffset + randomOffsetZ,
                        1, 0.02, 0.02, 0.02, 0.02);
            }
        }

        // This list also decides the movement branch below: when it is empty, the storm seeks a
        // target, and otherwise it jitters in place.
        List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(2.0));
        for (LivingEntity entity : entities) {
            // No entity is affected when m_19749_() returns null, and the entity it returns is
            // always skipped.
            if (this.m_19749_() != null && entity != this.m_19749_() && entity.m_6084_()) {
                // Reapplied on every tick with a length of 40, so this effect and m_146917_(40)
                // stay topped up only while the entity remains in range.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 3));
                entity.m_146917_(40);
                // Damage of damage - 1 lands on ticks 0, 30, 60 and so on, not on every tick.
                if (ticks % 30 == 0) {
                    entity.m_6469_(this.m_269291_().m_269425_(), damage - 1);
                }

                double distanceToCenter = Math.sqrt(Math.pow(entity.m_20185_() - this.m_20185_(), 2) + Math.pow(entity.m_20189_() - this.m_20189_(), 2));
                // Clamps the orbit distance to the range 1.5 to 3.0: an entity 5 blocks out aims
                // for 3.0, one 1 block out aims for 1.5, and one at 2.1 aims for 2.0.
                double targetRadius = Math.max(1.5, Math.min(3.0, distanceToCenter - 0.1));

                double angle = Math.atan2(entity.m_20189_() - this.m_20189_(), entity.m_20185_() - this.m_20185_());
                // Adds ticks * 2 degrees to the entity's current angle, so the lead grows with
                // age; at ticks 30 the target point is 60 degrees ahead.
                angle += Math.toRadians(ticks * 2);

                double maxLiftHeight = 5.0;
                // Lift ramps linearly over 200 ticks up to 5 blocks above this entity's y; at
                // ticks 100 the target height is 2.5.
                double verticalProgress = Math.min(1.0, ticks / 200.0);
                double liftHeight = maxLiftHeight * verticalProgress;
                double newY = this.m_20186_() + liftHeight;

                double newX = this.m_20185_() + Math.cos(angle) * targetRadius;
                double newZ = this.m_20189_() + Math.sin(angle) * targetRadius;

                // Velocity is a fifth of the gap to the target point, so entities ease toward the
                // orbit instead of snapping onto it.
                entity.m_20334_((newX - entity.m_20185_()) * 0.2, (newY - entity.m_20186_()) * 0.2, (newZ - entity.m_20189_()) * 0.2);

                ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(new java.awt.Color(150, 200, 255), 0.3f, 10, 0.1f),
                        entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0f, entity.m_20189_(),
                        1, 0.02, 0.02, 0.02, 0.01);
            }
        }

        // An empty list means no living entity, the owner included, is in range; the storm then
        // moves toward the nearest living entity within 10 blocks on each axis, keeping its own y,
        // or stops when none is found.
        if (entities.isEmpty()) {
            double searchRadius = 10.0;
            // Excludes the owner and any entity whose m_20148_ matches this one's.
            List<LivingEntity> nearbyEntities = this.m_9236_().m_6443_(LivingEntity.class, new AABB(this.m_20182_().m_82520_(-searchRadius, -searchRadius, -searchRadius), this.m_20182_().m_82520_(searchRadius, searchRadius, searchRadius)), entity -> entity.m_6084_() && entity != this.m_19749_() && entity.m_20148_() != this.m_20148_());
            if (!nearbyEntities.isEmpty()) {
                LivingEntity target = nearbyEntities.stream()
                        .min(Comparator.comparingDouble(entity -> entity.m_20280_(this)))
                        .orElse(null);

                if (target != null) {
                    Vec3 targetPos = new Vec3(target.m_20185_(), this.m_20186_(), target.m_20189_());
                    Vec3 smoothVelocity = targetPos.m_82546_(this.m_20182_()).m_82541_().m_82490_(0.1);
                    this.m_20256_(smoothVelocity);
                    this.m_6478_(MoverType.SELF, this.m_20184_());
                }
            } else {
                this.m_20256_(Vec3.f_82478_);
            }
        } else {
            // With entities in range the storm jitters: the offset is up to ±1 on x and z and is
            // scaled by 0.1, so each step moves at most 0.1 per axis and y stays the same.
            Vec3 targetPos = new Vec3(this.m_20185_() + Math.random() * 2 - 1, this.m_20186_(), this.m_20189_() + Math.random() * 2 - 1);
            Vec3 smoothVelocity = targetPos.m_82546_(this.m_20182_()).m_82490_(0.1);
            this.m_20256_(smoothVelocity);
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }

        // Every 40 ticks a spear with half the damage starts 3 to 5 blocks above, since
        // random.nextInt(1, 4) yields 1 to 3; its velocity comes from a random x and z with 0.5
        // upward, passed through m_82541_ and scaled by 0.3.
        if (ticks % 40 == 0) {
            IcySpearEntity spear = new IcySpearEntity(level, damage / 2, ElementsUtils.getColorByElement(Element.CRYO).getRGB());
            spear.m_146884_(new Vec3(this.m_20185_(), this.m_20186_() + 2 + random.nextInt(1, 4), this.m_20189_()));
            spear.m_20256_(new Vec3(Math.random() - 0.5, 0.5, Math.random() - 0.5).m_82541_().m_82490_(0.3));
            spear.m_20242_(false);
            level.m_7967_(spear);
            ParticleUtils.createParticle(level, ParticleTypes.f_175821_, spear.m_20185_(), spear.m_20186_(), spear.m_20189_(), 0, 0.1, 0.0, 0.02, 1.0);
        }
    }


    /**
     * Clamps factor to the range 0 to 1 and blends each channel linearly, truncating the result;
     * factor 0.5 between (50, 100, 255) and (200, 255, 255) gives (125, 177, 255).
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
        // Reads the same keys that m_7380_ writes; ticks is optional, so a tag without it leaves
        // the field at its current value, which is -2 on a new instance.
        this.damage = compound.m_128457_("damage");
        this.color = compound.m_128451_("color");
        this.radius = compound.m_128457_("radius");
        this.duration = compound.m_128457_("duration");
        if (compound.m_128441_("ticks"))
            this.ticks = compound.m_128451_("ticks");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", this.damage);
        compound.m_128405_("color", this.color);
        compound.m_128350_("radius", this.radius);
        compound.m_128350_("duration", this.duration);
        compound.m_128405_("ticks", this.ticks);
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getAnimationController() {
        return controller;
    }

    @Override
    public int getEntityId() {
        return this.m_19879_();
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The storm's visuals come only from the particles created in m_8119_, because m_7392_ here is
     * empty.
     */
    public static class Render extends EntityRenderer<FrozenStorm> {

        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(FrozenStorm entityIn, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLightIn) {
        }

        @Override
        public @NotNull ResourceLocation m_5478_(FrozenStorm entity) {
            return new ResourceLocation("etheria", "textures/entity/frozen_storm.png");
        }
    }
}
