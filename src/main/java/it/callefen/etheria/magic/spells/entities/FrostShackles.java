/*
 * Pins a living target in place for a limited time and applies the CRYO element to it, while
 * drawing ice visuals around it. The caster stores the target's entity id, a lifetime and a damage
 * value in synced data, and may attach a DamageContext. Each tick the update method moves the
 * shackle onto the target, damps the target's velocity and refreshes an effect, and on the server
 * it feeds ElementHandler once per second. Particles are drawn where f_46443_ is true, sounds and
 * element damage where it is false, and removal sends a shatter burst from the server. The nested
 * Render class draws a spinning seal model that rises at the start of the lifetime and sinks at
 * its end.
 */
package it.callefen.etheria.magic.spells.entities;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class FrostShackles extends Projectile {
    /**
     * Three synced entries: LIFETIME and ENTITY_ID as integers, DAMAGE as a float. Their defaults
     * come from m_8097_, and each getter and setter below reads or writes the matching
     * SynchedEntityData entry rather than a field.
     */
    private static final EntityDataAccessor<Integer> LIFETIME = SynchedEntityData.m_135353_(FrostShackles.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(FrostShackles.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> ENTITY_ID = SynchedEntityData.m_135353_(FrostShackles.class, EntityDataSerializers.f_135028_);

    /**
     * Optional source of damage and crit; when null the synced DAMAGE value is used with no crit.
     * It is a plain field, so it is neither synced nor saved.
     */
    public DamageContext context;

    /**
     * The update looks this id up again every tick with m_6815_. It must point at a living entity
     * before the sixth tick, or the shackle removes itself for lack of a target.
     */
    public void setEntity(int num) {
        this.m_20088_().m_135381_(ENTITY_ID, num);
    }

    public int getEntity() {
        return this.m_20088_().m_135370_(ENTITY_ID);
    }

    /**
     * Lifetime in ticks: the update removes the shackle once f_19797_ reaches it, and the renderer
     * divides by it to get animation progress.
     */
    public void setLifeTime(int num) {
        this.m_20088_().m_135381_(LIFETIME, num);
    }

    public int getLifeTime() {
        return this.m_20088_().m_135370_(LIFETIME);
    }

    public void setDamage(float num) {
        this.m_20088_().m_135381_(DAMAGE, num);
    }

    public float getDamage() {
        return this.m_20088_().m_135370_(DAMAGE);
    }

    public FrostShackles(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Gestione dell'entità target
        Entity target = this.m_9236_().m_6815_(this.getEntity());
        // A lookup that yields no entity, or one that is not a LivingEntity, falls through to the
        // grace-period branch below.
        if (target instanceof LivingEntity livingTarget) {
            // A dead target ends the shackle at once, and the return skips the lifetime check
            // below.
            if (!livingTarget.m_6084_()) {
                this.m_146870_();
                return;
            }

            // Sincronizza la posizione
            this.m_6034_(livingTarget.m_20185_(), livingTarget.m_20186_(), livingTarget.m_20189_());
            // Horizontal velocity keeps 5 percent, and upward velocity is clamped to zero while
            // downward velocity is kept. Example: (0.4, 0.3, -0.2) becomes (0.02, 0, -0.01), and
            // (0.4, -0.5, 0) becomes (0.02, -0.5, 0), so the target can still fall.
            livingTarget.m_20334_(
                    livingTarget.m_20184_().f_82479_ * 0.05, // Leggero movimento orizzontale
                    Math.min(livingTarget.m_20184_().f_82480_, 0), // Nessun movimento verso l'alto
                    livingTarget.m_20184_().f_82481_ * 0.05
            );
            livingTarget.f_19812_ = true; // Forza aggiornamento movimento

            // Effetti ogni 10 tick
            if (this.f_19797_ % 10 == 0) {
                // Duration 25 outlasts the 10-tick refresh interval, so the effect never lapses
                // while the shackle holds; amplifier 254 and the two flags stay the same on every
                // refresh.
                livingTarget.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 25, 254, true, false));
                livingTarget.m_146917_(40);
            }

            // Particelle in base a side (client/server)
            if (this.m_9236_().f_46443_) {
                // Client-side: particelle

                // Anello di nebbia ogni 4 tick
                if (this.f_19797_ % 4 == 0) {
                    // Eight mist points at radius 1.2 around the target's position, every fourth
                    // tick.
                    spawnFloorMistRing(this.m_9236_(), livingTarget.m_20182_(), 1.2, 8);
                }

                // Particelle luminose ogni 2 tick
                if (this.f_19797_ % 2 == 0) {
                    // One CRYO glow particle every second tick, scattered around the target's feet
                    // and drifting upward.
                    ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(ElementsUtils.getColorByElement(Element.CRYO), 0.25f, 15, 0f),
                            livingTarget.m_20185_() + (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.8,
                            livingTarget.m_20186_() + 0.1 + this.m_9236_().f_46441_.m_188500_() * 0.3,
                            livingTarget.m_20189_() + (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.8,
                            1, 0, 0.02, 0, 0.005f
                    );
                }

            } else {
                // Server-side: logica gameplay

                // Suoni solo all'inizio
                if (this.f_19797_ == 1) {
                    // The three sounds are layered at the target's block position and play only
                    // when the counter equals 1, so they sound once.
                    this.m_9236_().m_5594_(null, livingTarget.m_20183_(),
                            SoundEvents.f_12474_, SoundSource.PLAYERS, 1.8f, 0.8f);
                    this.m_9236_().m_5594_(null, livingTarget.m_20183_(),
                            SoundEvents.f_11983_, SoundSource.PLAYERS, 1.4f, 1.6f);
                    this.m_9236_().m_5594_(null, livingTarget.m_20183_(),
                            SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 1.8f);
                }

                // Elemento ogni secondo
                if (this.f_19797_ % 20 == 0 && this.m_19749_() != null) {
                    // resolve() is called once for each application; without a context the synced
                    // DAMAGE is used with no crit.
                    DamageContext.DamageResult damageResult = context != null
                            ? context.resolve()
                            : new DamageContext.DamageResult(getDamage(), false);

                    // An owner that is not a LivingEntity is passed as null, and the target still
                    // receives CRYO with the resolved damage and crit.
                    ElementHandler.addElement(
                            (this.m_19749_() instanceof LivingEntity) ? (LivingEntity)this.m_19749_() : null,
                            livingTarget,
                            Element.CRYO,
                            damageResult.damage(),
                            40, true, damageResult.isCrit()
                    );
                }
            }
        } else {
            // When no living target is found, the shackle survives its first five ticks and is
            // removed from tick 6 on.
            if (this.f_19797_ > 5) {
                this.m_146870_();
                return;
            }
        }

        // Distruzione dopo life time
        if (this.f_19797_ >= getLifeTime()) {
            this.m_146870_();
        }
    }

    /**
     * Emits one particle for each point, spaced evenly around a circle centred at center, each
     * with a slightly jittered radius and an outward drift. Angles are 2πi/points: with 8 points
     * they step by π/4, so i = 2 lands at center plus (0, 0, radius).
     */
    private void spawnFloorMistRing(Level world, Vec3 center, double radius, int points) {
        // Genera i punti sull'anello alla base
        for (int i = 0; i < points; i++) {
            Color color = ElementsUtils.getRandomColorByElement(Element.CRYO);
            double angle = 2 * Math.PI * i / points;
            // The random offset pushes each point a little inward or outward from radius, so the
            // ring edge looks uneven.
            double currentRadius = radius + (world.f_46441_.m_188500_() - 0.5) * 0.25;

            // Posizione sull'anello (più in basso)
            double px = center.f_82479_ + Math.cos(angle) * currentRadius;
            double pz = center.f_82481_ + Math.sin(angle) * currentRadius;

            // Velocità verso l'esterno dell'anello
            double speed = 0.008 + (world.f_46441_.m_188500_() * 0.012);
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;

            // Movimento verticale molto lento verso il basso
            double vy = -0.001;

            // Vita più lunga per creare uno strato di nebbia persistente
            int life = 35 + world.f_46441_.m_188503_(15);

            GlowSmokeParticleData particleData = new GlowSmokeParticleData(
                    color.getRGB(),
                    0.38f,           // dimensione
                    life,
                    0f,
                    3.2f,
                    0.99f,            // slowdownRate alto per movimento fluido
                    false,
                    true,
                    true
            );

            // Particles start 0.05 above the centre's height, one per call.
            ParticleUtils.createParticle(world, particleData,
                    px, center.f_82480_ + 0.05, pz,
                    1, vx, vy, vz, 0.02f
            );
        }
    }


    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();

        // Only the side where f_46443_ is false plays the sounds and sends the particles, so each
        // burst is produced once and reaches clients through Networking.sendToAll.
        if(!this.m_9236_().f_46443_){
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 1.6f, 1.4f);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.4f, 1.8f);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_144200_, SoundSource.PLAYERS, 1.5f, 1.0f);

            // The burst origin sits 0.2 above the shackle's last position, which the update kept
            // on the target.
            Vec3 impactPos = this.m_20182_().m_82520_(0, 0.2, 0);
            int particleCount = 20;
            // Each of the 20 iterations sends two packets, an item particle and a pale glow, so
            // one removal sends 40 packets.
            for (int i = 0; i < particleCount; i++) {

                double vx = (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.35;
                double vy = 0.05 + this.m_9236_().f_46441_.m_188500_() * 0.25;
                double vz = (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.35;

                Networking.sendToAll(new ParticleSpawnerPacket(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42201_)),
                        impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_,
                        vx, vy, vz
                ));

                // The glow reuses the item particle's random velocity scaled by 0.8, so it trails
                // the shards in the same direction.
                Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(190, 245, 255), 0.45f, 12, 0),
                        impactPos.f_82479_, impactPos.f_82480_, impactPos.f_82481_,
                        vx * 0.8, vy * 0.8, vz * 0.8
                ));
            }
        }

    }

    @Override
    protected void m_8097_() {
        // Registers the three synced entries with their defaults: lifetime 80 ticks, damage 4,
        // target id 0. The accessors above depend on these entries existing.
        this.f_19804_.m_135372_(LIFETIME, 80);
        this.f_19804_.m_135372_(DAMAGE, 4f);
        this.f_19804_.m_135372_(ENTITY_ID, 0);
    }

    @Override
    protected void m_7378_(CompoundTag pCompound) {
        super.m_7378_(pCompound);
        this.setDamage(pCompound.m_128457_("damage"));
        this.setLifeTime(pCompound.m_128451_("lifetime"));
        // "entity" is a runtime entity id, which is not stable across loads, so it is not read
        // back: the shackle finds no target and is removed.
    }

    @Override
    protected void m_7380_(CompoundTag pCompound) {
        super.m_7380_(pCompound);
        pCompound.m_128350_("damage", this.getDamage());
        pCompound.m_128405_("lifetime", this.getLifeTime());
        pCompound.m_128405_("entity", this.getEntity());
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

    /**
     * Draws the ice seal geometry at the entity. A clock running 1.4 times the tick rate drives
     * the wobble and spin, while progress through the lifetime drives a rise at the start and a
     * sink at the end.
     */
    public static class Render extends EntityRenderer<FrostShackles> {
        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(FrostShackles entityIn, float entityYaw, float partialTicks, PoseStack poseStack,
                           MultiBufferSource buffer, int packedLightIn) {
            // Pushed here and popped at the end, so the translate, scale and rotation below affect
            // only this model.
            poseStack.m_85836_();

            // Time runs 1.4 times faster than f_19797_. Progress follows f_19797_ directly, so it
            // reaches 1 when the lifetime ends.
            float t = ((entityIn.f_19797_ * 1.4f) + partialTicks);

            // Interpolazione fluida per posizione Y
            float progress = (entityIn.f_19797_ + partialTicks) / entityIn.getLifeTime();
            // The vertical offset follows progress: over the first tenth it rises from -0.8 to 0,
            // over the last tenth it sinks from 0 to -0.8, and between them it stays 0. With a
            // lifetime of 80, tick 4 gives progress 0.05 and an offset of -0.4, tick 8 gives 0,
            // and tick 76 gives an exit of 0.5 and -0.4. Both ramps reach 0 at their inner ends,
            // so there is no jump.
            float yOffset = 0f;
            if (progress <= 0.1f) {
                // Salita fluida da sotto
                yOffset = -0.8f + progress * 8f;
            } else if (progress >= 0.9f) {
                // Discesa fluida e scomparsa
                float exitProgress = (progress - 0.9f) / 0.1f;
                yOffset = -0.8f * exitProgress;
            }

            // Animazione fluttuante
            float floatOffsetX = (float)(Math.sin(t * 3.0) * 0.01);
            float floatOffsetZ = (float)(Math.cos(t * 3.0) * 0.01);

            poseStack.m_252880_(floatOffsetX, yOffset + 0.05f, floatOffsetZ);
            float scale = 1.35f;
            poseStack.m_85841_(scale, scale, scale);

            // The spin angle is 1.5 times t, and t advances 1.4 per tick, so the angle grows by
            // 2.1 per tick.
            float rotSpeed = 1.5f;
            float rotAngle = (t * rotSpeed);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(rotAngle));

            // The model is looked up in GeometryStorage by its resource location on every frame.
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/ice_seal.geo.json"));

            // Drawn with the texture from m_5478_, the fixed overlay value and 0.95 as the last
            // argument.
            model.renderModel(poseStack, buffer.m_6299_(RenderType.m_110470_(this.m_5478_(entityIn))),
                    packedLightIn, OverlayTexture.f_118083_, 0.95f);

            poseStack.m_85849_();
        }

        @Override
        public @NotNull ResourceLocation m_5478_(FrostShackles entity) {
            return new ResourceLocation("etheria", "textures/block/ice_seal.png");
        }
    }
}
