/*
 * A short-lived elemental blast entity that follows a fixed timeline keyed on f_19797_ and calls
 * m_146870_ once that value reaches 20. On the m_5776_ branch it starts the charge and detonate
 * animations, plays sounds and spawns particles, switching at 9. On the other branch it spawns a
 * shake and a shockwave at 1, and on each call it pushes living entities within 1.5 and applies
 * the element to them, skipping the owner. The element name is held in synced entity data, so the
 * tick and the nested Render class read the same value. A HYDRO element also adds a beam and three
 * rising water rings at 1.
 */
package it.callefen.etheria.magic.spells.entities;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.ethecore.systems.network.Networking;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class Explosion extends Entity implements IAnimatedEntity {

    /**
     * Ticked on each m_8119_ call and read by Render through getController, so animations started
     * during the tick feed the per-frame pose changes.
     */
    public AnimationController controller = new AnimationController(this);
    /**
     * May stay null; direct hits then use a fixed result of 2 damage with no crit, and the
     * shockwave is handed the same value, null or not.
     */
    public DamageContext context;

    /**
     * Synced string accessor for the element name. It defaults to "AERO" in m_8097_, is compared
     * case-insensitively against HYDRO, and is lowercased for the texture path.
     */
    private static final EntityDataAccessor<String> ELEMENT =
            SynchedEntityData.m_135353_(
                    it.callefen.etheria.magic.spells.entities.Explosion.class,
                    EntityDataSerializers.f_135030_
            );

    /**
     * Scales both parts of the push: strength / dist outward and strength / 2 upward. It defaults
     * to 1.
     */
    private float strength = 1f;
    /**
     * Used to skip the owner among the pushed entities and to look the owner up again in getOwner.
     */
    private java.util.UUID ownerUUID;

    private net.minecraft.world.entity.Entity cachedOwner;

    public void setElement(String element) {
        this.m_20088_().m_135381_(ELEMENT, element);
    }

    public String getElement() {
        return this.m_20088_().m_135370_(ELEMENT);
    }

    /**
     * Returns the cached owner while it is non-null and m_213877_ is false. Otherwise, only on a
     * ServerLevel with a known UUID, it looks the owner up by UUID and caches the result, which
     * may itself be null. On any other level, with no usable cache, it returns null.
     */
    @javax.annotation.Nullable
    public net.minecraft.world.entity.Entity getOwner() {
        if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) {
            return this.cachedOwner;
        }

        if (this.ownerUUID != null && this.m_9236_() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            this.cachedOwner = serverLevel.m_8791_(this.ownerUUID);
            return this.cachedOwner;
        }

        return null;
    }


    public Explosion(EntityType<Explosion> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.f_19794_ = false;
    }

    public Explosion(EntityType<Explosion> pEntityType, Level pLevel, String element) {
        super(pEntityType, pLevel);
        this.f_19794_ = false;
        this.setElement(element);
    }

    /**
     * The steps run in a fixed order on each call: controller tick, sound, removal check, HYDRO
     * effects, then the side-specific branch. The call to m_146870_ at 20 does not stop the rest
     * of that same call from running.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        controller.tick();

        // True for f_19797_ 1, 2 and 3, so the sound is started three times in a row.
        if (this.f_19797_ > 0 && this.f_19797_ < 4) {
            this.m_9236_().m_6269_(null, this, SoundEvents.f_144050_, SoundSource.MASTER, 3, 1);
        }

        if (this.f_19797_ >= 20) {
            this.m_146870_();
        }

        // Runs once, at f_19797_ 1, on each side: the beam packet is sent by the server and the
        // rings are added on the client. The element match ignores case.
        if(getElement().equalsIgnoreCase("HYDRO") && this.f_19797_ == 1) {
            BeamData data = new BeamData(
                    this.m_20182_().m_82520_(0, -0.5, 0),
                    this.m_20182_().m_82520_(0, 6, 0),
                    ElementsUtils.getColorByElement(Element.HYDRO),
                    ElementsUtils.getEndColorByElement(Element.HYDRO),
                    1.2f,
                    45,
                    BeamData.BeamStyle.STATIC
            );

            if (!this.m_9236_().f_46443_) {
                Networking.sendTrackingChunk(
                        new LevelChunk(this.m_9236_(), new ChunkPos(BlockPos.m_274446_(data.getOrigin()))),
                        new VFXSpawnPacket(data)
                );
            }

            // The three arrays are read by the same index, which gives ring i its radius, start
            // height and end height. For example, ring 0 has radius 1.8 and rises from 0.1 to 2.2.
            double[] doubles1 = {1.8, 1.6, 1.4};
            double[] doubles2 = {0.1, 0.8, 1.5};
            double[] doubles3 = {2.2, 2.7, 3.2};

            // Three water rings that rise from yOff to height over the mesh lifetime
            for (int i = 0; this.m_9236_().f_46443_ && i < 3; i++) {
                final double radius = doubles1[i];
                final double yOff    = doubles2[i];
                final double height  = doubles3[i];

                ParticleUtils.SoftHydroRender.WaterMesh mesh = new ParticleUtils.SoftHydroRender.WaterMesh(
                        this.m_20182_(),
                        new Color(70, 160, 220),
                        false,
                        0.05f,
                        (m, t) -> {
                            m.arc = Math.PI * 2;
                            m.wobbleAmplitude = 0.08;
                            m.wobbleFrequency = 4.0;

                            m.radiusX = (float) radius;
                            m.radiusZ = (float) radius;

                            m.innerColor = new Color(200, 240, 255);
                            m.coreThickness = 0.08f;

                            // The height follows a quarter sine from yOff to height. For ring 1
                            // (0.8 to 2.7) at t 0.5 it is 0.8 + 1.9 * 0.707, about 2.14, and the
                            // trail sits 1.0 below that.
                            float eased = (float)(yOff + (height - yOff) * Math.sin(t * Math.PI * 0.5));
                            m.mainHeight  = eased;
                            m.trailHeight = eased - 1.0f;

                            m.rotation = t * 0.3;

                            m.coreAlpha = 0.8f;
                            m.edgeAlpha = 0.25f;
                            m.trailAlpha = 0.0f;
                        }
                );

                ParticleUtils.SoftHydroRender.addMesh(mesh);
            }

        }

        // This branch only starts animations, plays sounds and spawns particles; the push and the
        // element hits happen in the else branch.
        if (m_9236_().m_5776_()) {
            if (this.f_19797_ < 9) {
                // While f_19797_ is below 9, the looping charge clip is started again on every
                // call, and the animation file is looked up by resource location each time.
                controller.startAnimation("idle", AnimationStorage.getAnimations(
                                new ResourceLocation("etheria", "animations/explosion.animation.json"))
                                .get("animation.model.charge"),
                        LoopMode.LOOP);
                ParticleUtils.createInwardParticleCircle(m_9236_(), new GlowingParticleData(ElementsUtils.getColorByElement(Element.ofString(getElement())), 0.3f, 10, 0.9f), this.m_20182_(), 2.5, 15, 0.4f);
                ParticleUtils.createInwardParticleCircle(m_9236_(), ParticleTypes.f_175821_, this.m_20182_(), 2, 10, 0.3f);
                if (this.f_19797_ == 1) {
                    // This runs only at f_19797_ 1, so the pitch works out to 1.5 + 1 / 9, about
                    // 1.61.
                    m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_144205_, SoundSource.BLOCKS, 1.0f, (float) (1.5f + this.f_19797_ / 9f));
                }
            }

            // At 9 the charge gives way to the detonate clip, played once. The same step plays two
            // sounds and spawns three bursts of 20, 40 and 20 particles.
            if (this.f_19797_ == 9) {
                controller.startAnimation("idle", AnimationStorage.getAnimations(
                                new ResourceLocation("etheria", "animations/explosion.animation.json"))
                                .get("animation.model.detonate"),
                        LoopMode.ONCE);
                m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.BLOCKS, 1.5f, 2f);
                m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11983_, SoundSource.BLOCKS, 2f, 2f);
                ParticleUtils.createParticle(m_9236_(), new GlowingParticleData(Color.WHITE, 1.5f, 10, 0.95f), this.m_20182_(), 20, 0.1, 0.1, 0.1, 0);
                ParticleUtils.createParticle(m_9236_(), new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41980_)), this.m_20182_(), 40, 0.5, 0.5, 0.5, 0.8);
                ParticleUtils.createParticle(m_9236_(), new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42201_)), this.m_20182_(), 20, 0.5, 0.5, 0.5, 0.6);
            }

            // From 9 until removal, two particles spawn on every call and five more on even values
            // of f_19797_.
            if (this.f_19797_ >= 9) {
                if (this.f_19797_ % 2 == 0) {
                    ParticleUtils.createParticle(m_9236_(), ParticleTypes.f_123790_, this.m_20182_(), 5, 1.5, 1, 1.5, 0.02);
                }
                ParticleUtils.createParticle(m_9236_(), ParticleTypes.f_175821_, this.m_20182_(), 2, 2, 1.5, 2, 0);
            }
        } else {
            // At f_19797_ 1 only, this spawns a shake and a shockwave that carries this entity's
            // current context.
            if(this.f_19797_ == 1) {
                ScreenShakeEntity.summonShake(m_9236_(), m_20182_(), 10, 0.3f, 15, 40);
                ShockwaveEntity shockwave = new ShockwaveEntity(m_9236_(), this.m_20182_(), null, 3f, 0f);
                shockwave.setContext(context);
                m_9236_().m_7967_(shockwave);
            }
            // The search box is the bounding box grown by 1.5 on each side. The distSq check below
            // trims that box to a sphere.
            List<LivingEntity> entities = m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(1.5));
            for (LivingEntity entity : entities) {
                // The match is by UUID, so the owner is skipped even when getOwner would return
                // null.
                if (this.ownerUUID != null && entity.m_20148_().equals(this.ownerUUID)) {
                    continue;
                }

                double distSq = this.m_20280_(entity);
                // A distSq of at most 2.25 means a distance of at most 1.5. This runs on every
                // call on this branch, so a target that stays in range is pushed and hit again
                // each time.
                if (distSq <= 2.25) {
                    double dist = Math.sqrt(distSq);

                    double powerScale = strength;
                    double yBoost = (strength / 2.0);

                    // The push points away from the centre with magnitude strength / dist (dist
                    // taken as at least 0.5), plus strength / 2 upward. Example: strength 1 at
                    // distance 0.5 gives 2 outward and
                    // 0.5 up.
                    Vec3 knockback = entity.m_20182_().m_82546_(this.m_20182_())
                            .m_82541_()
                            .m_82490_(powerScale / Math.max(dist, 0.5))
                            .m_82520_(0, yBoost, 0);

                    entity.m_20256_(knockback);
                    DamageContext.DamageResult result;

                    if(context != null) result = context.resolve();
                    else result = new DamageContext.DamageResult(2, false);

                    // The owner is passed only when getOwner returns a LivingEntity, and null
                    // otherwise. The element comes from the synced string through
                    // Element.ofString.
                    ElementHandler.addElement(
                            getOwner() instanceof LivingEntity owner ? owner : null,
                            entity,
                            Element.ofString(getElement()),
                            result.damage(),
                            100,
                            true,
                            result.isCrit()
                    );
                }
            }
        }
    }

    /**
     * Registers ELEMENT with "AERO", which is what getElement returns until setElement or a load
     * replaces it.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(ELEMENT, "AERO");
    }

    /**
     * Reads the element from the "element" key, the same key m_7380_ writes.
     */
    @Override
    protected void m_7378_(CompoundTag pCompound) {
        this.m_20088_().m_135381_(ELEMENT, pCompound.m_128461_("element"));
    }

    @Override
    protected void m_7380_(CompoundTag pCompound) {
        pCompound.m_128359_("element", this.m_20088_().m_135370_(ELEMENT));
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    @Override
    public Entity getAnimatedEntity() {
        return this;
    }

    /**
     * Reassigning this after f_19797_ 1 does not reach the shockwave spawned at that point; it
     * affects only later direct hits.
     */
    public void setContext(DamageContext context) {
        this.context = context;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwnerUUID(UUID ownerUUID) {
        this.ownerUUID = ownerUUID;
    }

    public net.minecraft.world.entity.Entity getCachedOwner() {
        return cachedOwner;
    }

    /**
     * A value set here is returned by getOwner, ahead of any UUID lookup, while it is non-null and
     * m_213877_ is false.
     */
    public void setCachedOwner(net.minecraft.world.entity.Entity cachedOwner) {
        this.cachedOwner = cachedOwner;
    }

    /**
     * Draws the explosion model at 0.7 scale, with its pose taken from the entity's controller at
     * the frame's partialTicks.
     */
    public static class Render extends EntityRenderer<it.callefen.etheria.magic.spells.entities.Explosion> {

        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(@NotNull it.callefen.etheria.magic.spells.entities.Explosion entityIn, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLightIn) {

            // Both storages are queried by resource location on every frame.
            Map<String, Animation> animations = AnimationStorage.getAnimations(new ResourceLocation("etheria", "animations/explosion.animation.json"));
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/explosion.geo.json"));

            AnimationController controller = entityIn.getController();
            // The changes are applied before the start clip is triggered, so the frame at f_19797_
            // 0 uses whatever the controller held before that.
            GeometryChanges changes = controller.apply(partialTicks);
            model.applyAnimChanges(changes);

            if (entityIn.f_19797_ == 0) {
                controller.startAnimation("idle", animations.get("animation.model.start"), LoopMode.LOOP);
            }

            poseStack.m_85836_();
            poseStack.m_85841_(0.7f, 0.7f, 0.7f);
            model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110470_(m_5478_(entityIn))), packedLightIn, OverlayTexture.f_118083_, 0.9f);
            poseStack.m_85849_();
        }

        @Override
        public @NotNull ResourceLocation m_5478_(it.callefen.etheria.magic.spells.entities.Explosion entityIn) {
            // The element is lowercased with Locale.ROOT, so "AERO" maps to
            // textures/entity/explosion_aero.png whatever the default locale is.
            return new ResourceLocation("etheria", "textures/entity/explosion_" + entityIn.getElement().toLowerCase(Locale.ROOT) + ".png");
        }
    }

}
