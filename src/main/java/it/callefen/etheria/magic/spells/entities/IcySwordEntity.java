/*
 * A CRYO sword that strikes an area once and carries an animated model. Each update advances the
 * AnimationController and picks a new random CRYO color; when m_5776_ is false it calls m_146870_
 * after tick 160, and on ticks 63 and 64 it emits particles and damages and knocks back living
 * entities within RADIUS, except the owner. Tick 63 also summons a screen shake and a shockwave.
 * RADIUS is synced entity data so the renderer can scale the model by it. The nested Render plays
 * the idle animation and spawns particles at the model's "bone".
 */
package it.callefen.etheria.magic.spells.entities;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

public class IcySwordEntity extends Projectile implements IAnimatedEntity {

    /**
     * Advanced in each update and read by the renderer through getController; setController swaps
     * it out.
     */
    AnimationController controller = new AnimationController(this);

    private float damage;
    /**
     * Saved and loaded, but the lifetime check in the update uses a fixed 160 instead.
     */
    private float duration;
    private int color;
    private boolean isFinish;
    /**
     * Optional damage source; when null each target gets the damage field with no crit.
     */
    public DamageContext context;

    /**
     * Float synced data, defaulting to 1 in m_8097_; it sets both the hit area and the rendered
     * size.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(
            IcySwordEntity.class,
            EntityDataSerializers.f_135029_);

    public void setRadius(float num) {
        this.m_20088_().m_135381_(RADIUS, num);
    }

    public float getRadius() {
        return this.m_20088_().m_135370_(RADIUS);
    }

    public IcySwordEntity(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Radius goes into synced data before damage is set, and true is passed to m_20242_.
     */
    public IcySwordEntity(Level level, float damage, float radius) {
        super(EntityRegistry.ICY_SWORD.get(), level);
        setRadius(radius);
        this.damage = damage;
        m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        controller.tick();

        // Replaced on every update, so a value from setColor or NBT lasts only until the next
        // update.
        color = ElementsUtils.getRandomColorByElement(Element.CRYO).getRGB();

        final Level level = m_9236_();
        // Everything below runs only when m_5776_ is false.
        if (level.m_5776_())
            return;

        if (this.f_19797_ > 160) {
            m_146870_();
        }

        // The bounds allow only ticks 63 and 64, so any entity in range is damaged and pushed on
        // both of those ticks.
        if (f_19797_ > 62 && f_19797_ < 65) {
            ParticleUtils.createParticle(
                    level,
                    new GlowingParticleData(color, 0.3f, 40, 0.025f),
                    m_20185_(),
                    m_20186_(),
                    m_20189_(),
                    40,
                    0.0,
                    0.0,
                    0.0,
                    0.08f);

            // The bounding box is grown by the radius on every side; a radius of 3 extends it 3
            // blocks in each direction.
            List<LivingEntity> nearbyEntities = this.m_9236_().m_45976_(
                    LivingEntity.class,
                    this.m_20191_().m_82400_(getRadius()));

            // Fires on tick 63 only, so the shake and shockwave happen once.
            if (f_19797_ == 63) {
                // screen shake
                ScreenShakeEntity.summonShake(m_9236_(), m_20182_(), 12f, 0.3f, 15, 40);

                // spawn big shockwave
                ShockwaveEntity shockwave = new ShockwaveEntity(m_9236_(), m_20182_(), null, 3f, 0);
                m_9236_().m_7967_(shockwave);
            }

            for (LivingEntity nearbyEntity : nearbyEntities) {

                // With no owner every entity is skipped, so an ownerless sword deals no damage or
                // knockback.
                if (this.m_19749_() == null) {
                    continue;
                }

                if (nearbyEntity.m_20148_() == this.m_19749_().m_20148_()) {
                    continue;
                }

                DamageContext.DamageResult damageResult;
                // Resolved separately for each target, so crits can differ between them.
                if (context != null) {
                    damageResult = context.resolve();
                } else {
                    damageResult = new DamageContext.DamageResult(getDamage(), false);
                }

                ElementHandler.addElement(
                        this.m_19749_() instanceof LivingEntity livingOwner ? livingOwner : null,
                        nearbyEntity,
                        Element.CRYO,
                        damageResult.damage(),
                        200,
                        true,
                        damageResult.isCrit());

                // knockback
                double distanceSquared = this.m_20280_(nearbyEntity);
                // Knockback is applied only when m_6084_ holds for the target.
                if (nearbyEntity.m_6084_()) {
                    // Horizontal push is 0.8 / distance (at least 1), plus 0.5 upward. A target 2 blocks away
                    // gets a horizontal length of 0.4.
                    double distance = Math.max(Math.sqrt(distanceSquared), 1.0);
                    double knockbackStrength = 0.8;
                    double upwardMotion = 0.5;
                    Vec3 motion = nearbyEntity.m_20182_().m_82546_(this.m_20182_())
                            .m_82541_()
                            .m_82490_(knockbackStrength / distance)
                            .m_82520_(0, upwardMotion, 0);
                    // Replaces the target's velocity rather than adding to it.
                    nearbyEntity.m_20334_(motion.f_82479_, motion.f_82480_, motion.f_82481_);

                    if (nearbyEntity instanceof ServerPlayer serverPlayer) {
                        // Players also receive the new velocity through EntityVelocityPacket on
                        // their own connection.
                        Networking.sendToClient(
                            serverPlayer,
                            new EntityVelocityPacket(motion.f_82479_, motion.f_82480_, motion.f_82481_));
                    }
                }
            }
        }
    }

    @Override
    protected void m_8097_() {
        // Registers RADIUS with a default of 1 before any constructor calls setRadius.
        this.f_19804_.m_135372_(RADIUS, 1f);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        damage = compound.m_128457_("damage");
        color = compound.m_128451_("color");
        duration = compound.m_128457_("duration");
        // Goes through setRadius so the loaded value is also written to synced data.
        setRadius(compound.m_128457_("radius"));
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", damage);
        compound.m_128405_("color", color);
        // Radius is read from synced data; context and isFinish are not saved.
        compound.m_128350_("radius", this.getRadius());
        compound.m_128350_("duration", duration);
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    /**
     * Returns the entity itself for the animation system.
     */
    public Entity getAnimatedEntity() {
        return this;
    }

    public void setController(AnimationController controller) {
        this.controller = controller;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public float getDamage() {
        return damage;
    }

    public float getDuration() {
        return duration;
    }

    public int getColor() {
        return color;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public DamageContext getContext() {
        return context;
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

    public static class Render extends EntityRenderer<IcySwordEntity> {

        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(
                @NotNull IcySwordEntity entityIn,
                float entityYaw,
                float partialTicks,
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLightIn) {
            // Both the animation map and the geometry are looked up by path on every render call.
            Map<String, Animation> animations = AnimationStorage.getAnimations(
                    new ResourceLocation(
                            "etheria",
                            "animations/icy_sword.animation.json"));

            GeometryData model = GeometryStorage.getGeometry(
                    new ResourceLocation(
                            "etheria",
                            "geometry/icy_sword.geo.json"));

            AnimationController controller = entityIn.getController();
            // Changes for the current partial tick are applied to the model before anything is
            // drawn.
            GeometryChanges changes = controller.apply(partialTicks);
            model.applyAnimChanges(changes);

            // The idle animation is requested on every frame with LoopMode.ONCE.
            controller.startAnimation("idle", animations.get("animation.icy_sword.idle"), LoopMode.ONCE);

            // The model scale is radius / 3 with a floor of 1: radius 6 renders at 2, while radius
            // 1.5 gives 0.5 and is raised to 1.
            float size = entityIn.getRadius() / 3f;

            if (size < 1.0f) {
                size = 1.0f;
            }
            // The push and the pop at the end keep the scale from affecting other renders.
            poseStack.m_85836_();

            poseStack.m_85841_(size, size, size);

            RenderType glowingEffect = RenderUtils.getGlowingEffect(m_5478_(entityIn));
            model.renderModel(poseStack, buffer.m_6299_(glowingEffect),
                    packedLightIn,
                    OverlayTexture.f_118083_, 0.9f);

            // Bone position from the animated model, shifted by the entity position to get the
            // particle origin.
            Vector3f pos = model.getBone("bone").getWorldPosition(model.getBones());
            pos.add(
                    (float) entityIn.m_20182_().f_82479_,
                    (float) entityIn.m_20182_().f_82480_,
                    (float) entityIn.m_20182_().f_82481_);

            // Five white particles are spawned 0.5 above the bone on every frame, so the amount
            // depends on frame rate; this is skipped when no client level exists.
            if (Minecraft.m_91087_().f_91073_ != null) {
                ParticleUtils.createParticle(
                        Minecraft.m_91087_().f_91073_,
                        new GlowingParticleData(Color.WHITE, 0.3f, 40, 0.025f),
                        pos.x,
                        pos.y + 0.5,
                        pos.z,
                        5,
                        0.0,
                        0.0,
                        0.0,
                        0.02f);
            }

            poseStack.m_85849_();
        }

        @Override
        public @NotNull ResourceLocation m_5478_(IcySwordEntity entityIn) {
            // A new ResourceLocation is built on every call.
            return new ResourceLocation(
                    "etheria",
                    "textures/entity/cryo_sword.png");
        }
    }

}
