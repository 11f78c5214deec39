/*
 * Runs a portal entity that opens over a fixed timeline and then moves nearby entities between the
 * overworld and the etheria:ethera_lands dimension. Its age lives in synced entity data. The
 * server branch of m_8119_ advances the age and fires sounds, screen shakes, a shockwave and beam
 * VFX at set ages. The client branch reads the same age to drive particles and, through
 * getPortalRadius, the size that the nested Render class draws. The client also turns the portal
 * toward the camera on each call, keeping the previous angles for interpolation. From age 100 on,
 * the server teleports entities in range on each call, storing a return point in the entity
 * capability on the way out.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.network.Networking;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class LandsPortal extends Projectile {
    /**
     * Synced integer fields, so values the server sets reach clients. getYaw feeds the exit-point
     * direction in teleportEntity, and PORTAL_AGE drives every animation.
     */
    private static final EntityDataAccessor<Integer> YAW = SynchedEntityData.m_135353_(LandsPortal.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> PORTAL_AGE = SynchedEntityData.m_135353_(LandsPortal.class, EntityDataSerializers.f_135028_);
    /**
     * Key of the destination dimension, compared against the current dimension to choose the
     * direction of travel.
     */
    private static final ResourceKey<Level> ETHERA_LANDS_KEY = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("etheria", "ethera_lands"));

    /**
     * Length of the opening in age steps. From this age the radius holds at 1.0, client opening
     * particles stop and teleporting begins.
     */
    public static final int OPENING_DURATION = 100;
    public static final float BASE_RADIUS = 1.5F;

    /**
     * Client-side facing angles in degrees, written only by updatePortalRotation; the prev values
     * let Render interpolate by partialTicks.
     */
    public float portalYaw;
    public float prevPortalYaw;
    public float portalPitch;
    public float prevPortalPitch;

    public LandsPortal(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        m_20242_(true);
    }

    public LandsPortal(Level level) {
        super(EntityRegistry.LANDS_PORTAL.get(), level);
        m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Age is read before the increment, so this call's animation and teleport checks use the
        // previous value: the first call sees 0 and the next sees 1.
        int age = getPortalAge();
        if (!m_9236_().f_46443_) {
            // Age stops at 120 (OPENING_DURATION + 20), which bounds the synced value; no shown
            // code keys off ages past 100, so the portal simply stays open.
            if (age < OPENING_DURATION + 20) setPortalAge(age + 1);
            tickServerOpeningAnimation(age);
            // Teleporting starts once the read age reaches 100, on the same call that plays the
            // final sound cue.
            if (age >= OPENING_DURATION) checkAndTeleportEntities();
        } else {
            // Rotation is updated before particles so the funnel particles use this call's angles.
            updatePortalRotation();
            tickClientOpeningAnimation(age);
            float currentRadius = getPortalRadius(0.0f);
            // 0.4 is the radius at progress 0.75, so funnel particles appear only once the final
            // expansion begins, at ages above 75.
            if (currentRadius > 0.4f) {
                ParticleUtils.FunnelPortalRenderer.tickParticles(m_9236_(), this.m_20182_(), currentRadius, portalPitch, -portalYaw, this.f_19797_);
            }
        }
    }

    // --- ANIMAZIONE SERVER ---
    private void tickServerOpeningAnimation(int age) {
        Vec3 pos = this.m_20182_();
        BlockPos bPos = this.m_20183_();

        // Each block matches one exact age, and age rises by one per call until 120, so each cue
        // runs once in a portal's life.
        if (age == 1) { // APERTURA CAOTICA
            m_9236_().m_5594_(null, bPos, SoundEvents.f_12376_, SoundSource.BLOCKS, 1.8F, 0.5F);
            m_9236_().m_5594_(null, bPos, SoundEvents.f_11767_, SoundSource.BLOCKS, 1.5F, 0.6F);
            ScreenShakeEntity.summonShake(m_9236_(), pos, 14f, 0.02f, 35, 25);
        }
        if (age == 35) { // IMPLOSIONE DI RISUCCHIO
            m_9236_().m_5594_(null, bPos, SoundEvents.f_11739_, SoundSource.BLOCKS, 2.0F, 0.7F);
            m_9236_().m_5594_(null, bPos, SoundEvents.f_215762_, SoundSource.BLOCKS, 2.0F, 0.8F);
            ScreenShakeEntity.summonShake(m_9236_(), pos, 18f, 0.04f, 40, 30);
        }
        if (age == 60) { // ACME DELLA SINGOLARITÀ
            m_9236_().m_5594_(null, bPos, SoundEvents.f_12288_, SoundSource.BLOCKS, 1.8F, 1.3F);
            m_9236_().m_5594_(null, bPos, SoundEvents.f_11886_, SoundSource.BLOCKS, 2.0F, 0.8F);
            ScreenShakeEntity.summonShake(m_9236_(), pos, 20f, 0.06f, 25, 35);
        }
        if (age == 75) { // SPAZIALMENTE COLLASSATO (BOOM E LUCE)
            m_9236_().m_5594_(null, bPos, SoundEvents.f_215771_, SoundSource.BLOCKS, 2.5F, 1.1F);
            m_9236_().m_5594_(null, bPos, SoundEvents.f_11913_, SoundSource.BLOCKS, 2.2F, 0.6F);
            m_9236_().m_5594_(null, bPos, SoundEvents.f_11860_, SoundSource.BLOCKS, 2.0F, 0.9F);
            m_9236_().m_5594_(null, bPos, SoundEvents.f_276532_, SoundSource.BLOCKS, 2.2F, 1.4F);

            ScreenShakeEntity.summonShake(m_9236_(), pos, 28f, 0.16f, 30, 60);

            ShockwaveEntity shockwave = new ShockwaveEntity(m_9236_(), pos.m_82520_(0, -1.5, 0), null, 6f, 0.0f);
            m_9236_().m_7967_(shockwave);

            // Two vertical beams: the outer one is wider (3.8) and the core narrower (1.6). They
            // span from below the portal to 32 and 36 above it.
            BeamData outerBeam = new BeamData(
                    pos.m_82520_(0, -3.0, 0), pos.m_82520_(0, 32.0, 0),
                    new Color(41, 15, 80), new Color(155, 30, 185),
                    3.8f, 25, BeamData.BeamStyle.CROSS_LATERAL, 1.0f, 0.0f
            );

            BeamData coreBeam = new BeamData(
                    pos.m_82520_(0, -2.0, 0), pos.m_82520_(0, 36.0, 0),
                    Color.WHITE, new Color(235, 55, 185),
                    1.6f, 20, BeamData.BeamStyle.CROSS_LATERAL, 1.0f, 0.0f
            );

            // Beams go out as packets to clients tracking the portal's chunk rather than being
            // spawned as entities.
            LevelChunk chunk = this.m_9236_().m_46745_(bPos);
            Networking.sendTrackingChunk(chunk, new VFXSpawnPacket(outerBeam));
            Networking.sendTrackingChunk(chunk, new VFXSpawnPacket(coreBeam));
        }
        if (age == 100) { // SUCCHIO INVERSO
            m_9236_().m_5594_(null, bPos, SoundEvents.f_11736_, SoundSource.BLOCKS, 2.0F, 1.1F);
            m_9236_().m_5594_(null, bPos, SoundEvents.f_11767_, SoundSource.BLOCKS, 1.8F, 1.4F);
            ScreenShakeEntity.summonShake(m_9236_(), pos, 12f, 0.03f, 15, 20);
        }
    }

    // --- GUIDA VISIVA CLIENT ESEGUITA DALL'ENTITÀ ---
    private void tickClientOpeningAnimation(int age) {
        // Clients stop spawning opening particles at age 100; between 85 and 99 none of the
        // branches below match, so nothing is emitted there.
        if (age >= OPENING_DURATION) return;
        Vec3 pos = this.m_20182_();
        Random random = RandomUtils.random();

        // Phases: below 35 a flickering rift, 35 to 74 an inward vortex, 75 to 84 a radial burst.
        if (age < 35) {
            // FASE 1: RIFT INSTABILE
            float progress = age / 35.0f;
            // The colour alternates on each age step between the two purples, which gives the
            // flicker.
            Color riftCol = (age % 2 == 0) ? new Color(155, 30, 185) : new Color(41, 15, 80);
            // The seed is age * 31, so the rift shape changes on every step; its size grows from
            // 0.35 at age 0 toward 0.8 at age 35.
            ParticleUtils.createStableRift(m_9236_(), pos, age * 31L, 0.35f + (progress * 0.45f), 1.2f, this.f_19797_, riftCol);

            for (int i = 0; i < 3; i++) {
                double rx = (random.nextDouble() - 0.5) * 0.6;
                double ry = (random.nextDouble() - 0.5) * 0.6;
                double rz = (random.nextDouble() - 0.5) * 0.6;
                m_9236_().m_6493_(new GlowSmokeParticleData(new Color(30, 10, 50).getRGB(), 0.35f, 20, 0.01f, 2.5f, false, true, false), true,
                        pos.f_82479_ + rx, pos.f_82480_ + 0.8 + ry, pos.f_82481_ + rz, 0, 0.01, 0);
            }
        } else if (age < 75) {
            // FASE 2: RISUCHIO ENERGETICO (Vortice Aspirante)
            float progress = (age - 35) / 40.0f;
            // The spawn ring shrinks from 4.0 at age 35 to 4.0 * (1 - 0.4 * 0.975) = 2.44 at age
            // 74.
            double suctionRadius = 4.0 * (1.0 - (progress * 0.4)); // Si stringe via via

            for (int i = 0; i < 5; i++) {
                double angle = random.nextDouble() * Math.PI * 2;
                double r = 0.8 + random.nextDouble() * suctionRadius;
                double px = pos.f_82479_ + Math.cos(angle) * r;
                double py = pos.f_82480_ + (random.nextDouble() - 0.5) * 2.5;
                double pz = pos.f_82481_ + Math.sin(angle) * r;

                // Velocity points from the spawn spot toward the centre, normalised and then
                // scaled, with speed rising from 0.18 to about 0.33 as progress grows.
                Vec3 dirToCenter = pos.m_82492_(px, py, pz).m_82541_().m_82490_(0.18 + (progress * 0.15));
                Color starCol = random.nextBoolean() ? new Color(235, 55, 185) : new Color(180, 240, 255);
                m_9236_().m_6493_(new GlowingParticleData(starCol, 0.35f + random.nextFloat() * 0.2f, 12, 0.0f), true,
                        px, py, pz, dirToCenter.f_82479_, dirToCenter.f_82480_, dirToCenter.f_82481_);
            }

            // Fasci lontani che investono il portale in rotazione
            if (age % 8 == 0) {
                // On every eighth age (40, 48, ... 72), three streams start 120 degrees apart on
                // the shrinking ring. The ring's start angle advances by age * 0.1 radians, so
                // successive sets rotate.
                for (int s = 0; s < 3; s++) {
                    double phase = s * Math.PI * 2 / 3;
                    Vec3 streamStart = pos.m_82520_(Math.cos(phase + age * 0.1) * suctionRadius, (random.nextDouble() - 0.5) * 2.0, Math.sin(phase + age * 0.1) * suctionRadius);
                    ParticleUtils.EtherStream.StreamManager.spawn(new ParticleUtils.EtherStream(streamStart, pos, new Color(155, 30, 185), Color.WHITE, 2.5f, 0.08f, 16.0f, 18, 0.1f, 0.9f, ParticleUtils.EtherStreamPaths.vortexPath(0.4, 3.0), m_9236_().m_46472_()));
                }
            }
        } else if (age < 85) {
            // FASE 3: BLAST RADIATION BURST (Esplosione di particelle pura)
            int rays = 18;
            // 18 evenly spread rays, each jittered by up to ±0.1 radians; the smoke follows each
            // ray at 70% of the glow particle's speed.
            for (int i = 0; i < rays; i++) {
                double angle = (i * Math.PI * 2 / rays) + (random.nextDouble() - 0.5) * 0.2;
                double speed = 0.35 + random.nextDouble() * 0.35;
                m_9236_().m_6493_(new GlowingParticleData(Color.WHITE, 0.7f, 15, 0.0f), true, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, Math.cos(angle) * speed, (random.nextDouble() - 0.5) * 0.2, Math.sin(angle) * speed);
                m_9236_().m_6493_(new GlowSmokeParticleData(new Color(235, 55, 185).getRGB(), 0.8f, 25, 0.02f, 2.8f, false, true, false), true, pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_, Math.cos(angle) * (speed * 0.7), 0.05, Math.sin(angle) * (speed * 0.7));
            }
        }
    }

    /**
     * Age plus partialTicks is capped at 100, turned into a progress value from 0 to 1 and mapped
     * piecewise. Example: age 50 with partialTicks 0 gives progress 0.5, t = 0.375, smoothT ≈
     * 0.141 and radius 0.08 + 0.32 * 0.141 ≈ 0.125. The first segment reaches 0.05 at progress
     * 0.21875, about age 22, and Render draws nothing below that.
     */
    public float getPortalRadius(float partialTicks) {
        float animAge = Math.min(OPENING_DURATION, getPortalAge() + partialTicks);
        if (animAge >= OPENING_DURATION) return 1.0f;

        float progress = animAge / (float) OPENING_DURATION;

        if (progress < 0.35f) {
            // Piccolo strappo dimensionale (0.0 -> 0.08)
            return 0.08f * (progress / 0.35f);
        } else if (progress < 0.75f) {
            // Crescita (0.08 -> 0.4)
            float t = (progress - 0.35f) / 0.40f;
            // Squaring eases the growth: it is slow at first and fastest near the end of the
            // segment.
            float smoothT = t * t;
            return 0.08f + 0.32f * smoothT;
        } else if (progress < 0.85f) {
            // Espansione massima (0.4 -> 1.25)
            float t = (progress - 0.75f) / 0.10f;
            // Smoothstep curve 3t² − 2t³. At t = 0.5 it is 0.5, giving 0.825, halfway between 0.4
            // and 1.25, at progress 0.8.
            float smoothT = t * t * (3.0f - 2.0f * t);
            return Mth.m_14179_(smoothT, 0.4f, 1.25f);
        } else {
            // Contrazione rapida (1.25 -> 1.0)
            float t = (progress - 0.85f) / 0.15f;
            // Linear from 1.25 at progress 0.85 down to 1.0, matching the constant returned once
            // age reaches 100, so the size does not jump.
            return Mth.m_14179_(t, 1.25f, 1.0f);
        }
    }

    /**
     * Turns the portal toward the local camera with a deadzone and easing; it runs only in the
     * client branch because it reads the client camera.
     */
    private void updatePortalRotation() {
        // Copied first, even if the camera check below returns early, so interpolation between
        // prev and current then stays still instead of replaying an old step.
        this.prevPortalYaw = this.portalYaw;
        this.prevPortalPitch = this.portalPitch;
        net.minecraft.client.Camera camera = net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_();
        if (camera == null) return;

        Vec3 camPos = camera.m_90583_();
        double dx = camPos.f_82479_ - this.m_20185_();
        double dy = camPos.f_82480_ - this.m_20186_();
        double dz = camPos.f_82481_ - this.m_20189_();

        // Yaw comes from the horizontal offset to the camera, in degrees, shifted by -90. Pitch
        // comes from the vertical offset over the horizontal distance, negated.
        float desiredYaw = (float) (Mth.m_14136_(dz, dx) * (180.0F / Math.PI)) - 90.0F;
        double distXZ = Math.sqrt(dx * dx + dz * dz);
        float desiredPitch = (float) -(Mth.m_14136_(dy, distXZ) * (180.0F / Math.PI));

        // On the first calls the angles snap straight to the camera, so the portal does not
        // visibly swing in from 0.
        if (this.f_19797_ <= 1) {
            this.portalYaw = desiredYaw; this.prevPortalYaw = desiredYaw;
            this.portalPitch = desiredPitch; this.prevPortalPitch = desiredPitch;
            return;
        }

        float deadzoneYaw = 10.0f;
        // Yaw moves only when the camera is more than 10 degrees off. The target stops 10 degrees
        // short, and the angle then moves a tenth of the way there. Example: a diff of 30 gives a
        // target of yaw + 20 and a step of 2 degrees.
        float diffYaw = Mth.m_14177_(desiredYaw - this.portalYaw);
        if (Math.abs(diffYaw) > deadzoneYaw) {
            float targetYaw = this.portalYaw + (diffYaw > 0 ? diffYaw - deadzoneYaw : diffYaw + deadzoneYaw);
            this.portalYaw = Mth.m_14189_(0.1f, this.portalYaw, targetYaw);
        }

        // The same scheme is used for pitch, with a wider 20 degree deadzone.
        float deadzonePitch = 20.0f;
        float diffPitch = Mth.m_14177_(desiredPitch - this.portalPitch);
        if (Math.abs(diffPitch) > deadzonePitch) {
            float targetPitch = this.portalPitch + (diffPitch > 0 ? diffPitch - deadzonePitch : diffPitch + deadzonePitch);
            this.portalPitch = Mth.m_14189_(0.1f, this.portalPitch, targetPitch);
        }
    }

    /**
     * Searches 2 blocks around the portal's box. Any entity that passes the checks is sent
     * through on every call while it stays in range.
     */
    private void checkAndTeleportEntities() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        // The search box is the portal's own box grown by 2 on every side.
        List<Entity> entities = m_9236_().m_45933_(this, this.m_20191_().m_82400_(2));
        for (Entity entity : entities) {
            // Skips entities for which m_213877_ or m_20092_ returns true, plus the portal's own
            // shake and shockwave effects, which spawn within this range.
            if (!entity.m_213877_() && !entity.m_20092_()
                    && !(entity instanceof ScreenShakeEntity) && !(entity instanceof ShockwaveEntity)) {
                teleportEntity(entity, serverLevel);
            }
        }
    }

    /**
     * The direction depends only on the current dimension. From etheria:ethera_lands the entity
     * goes to its saved return point in the overworld; from the overworld it goes to fixed
     * coordinates in the lands. In any other dimension nothing happens.
     */
    private void teleportEntity(Entity entity, ServerLevel currentLevel) {
        ResourceKey<Level> currentDim = currentLevel.m_46472_();
        MinecraftServer server = currentLevel.m_7654_();

        if (currentDim.equals(ETHERA_LANDS_KEY)) {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            // If the overworld lookup returns null, the entity stays put.
            if (overworld != null) {
                EntityCapability cap = CapabilityRegistry.getEntityCap(entity);
                executeCustomTeleport(entity, overworld, cap.getLastLandPortalPos().m_123341_(), cap.getLastLandPortalPos().m_123342_(), cap.getLastLandPortalPos().m_123343_());
            }
        } else if (currentDim.equals(Level.f_46428_)) {
            ServerLevel etheraLevel = server.m_129880_(ETHERA_LANDS_KEY);
            EntityCapability cap = CapabilityRegistry.getEntityCap(entity);
            // The return point lies 4 blocks from the portal centre along the direction built from
            // the synced yaw, at the entity's own height.
            Vec3 forward = Vec3.m_82498_(0, -getYaw());
            BlockPos savePos = BlockPos.m_274561_(this.m_20185_() + (forward.f_82479_ * 4), entity.m_20186_(), this.m_20189_() + (forward.f_82481_ * 4));
            // The point is saved before teleporting on every trip out, so the latest overworld
            // portal used is the one returned to.
            cap.setLastLandPortalPos(savePos);
            // Only living entities get the capability synced to clients.
            if (entity instanceof LivingEntity livingEntity) SyncCapabilityManager.syncEntity(livingEntity, cap.serializeNBT());

            // Arrival in the lands is fixed at (-15.5, 47, 52.5) whatever portal was used; if the
            // lands level is missing, the return point is still stored.
            if (etheraLevel != null) executeCustomTeleport(entity, etheraLevel, -15.5, 47, 52.5);

            // The first-visit flag is set and synced at once, so later trips skip the message.
            if (entity instanceof ServerPlayer player && !CapabilityRegistry.getCap(player).isFirstEtheraLands()) {
                CapabilityRegistry.getCap(player).setFirstEtheraLands(true);
                SyncCapabilityManager.sync(player);
                // After 2 seconds on the delayed executor's thread, the work is handed to the
                // player's f_8924_ executor. The message is sent only if the player still passes
                // m_6084_ and has f_8906_ set, and it goes out twice, with false and then true as
                // the second argument.
                CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() -> player.f_8924_.execute(() -> {
                    if (player.m_6084_() && player.f_8906_ != null) {
                        player.m_5661_(Component.m_237115_("warn.etheria.portal"), false);
                        player.m_5661_(Component.m_237115_("warn.etheria.portal"), true);
                    }
                }));
            }
        }
    }

    /**
     * Players go through m_8999_, keeping their own yaw and pitch; other entities use Forge's
     * changeDimension with a teleporter that places the repositioned entity at x, y, z.
     */
    private void executeCustomTeleport(Entity entity, ServerLevel targetLevel, double x, double y, double z) {
        entity.m_20091_();
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(targetLevel, x, y, z, player.m_146908_(), player.m_146909_());
        } else {
            entity.changeDimension(targetLevel, new net.minecraftforge.common.util.ITeleporter() {
                @Override
                public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld, float yaw, java.util.function.Function<Boolean, Entity> repositionEntity) {
                    // apply(false) repositions without a portal search. The entity it returns, not
                    // the original, is moved and returned, and a null result is passed through.
                    Entity repositionedEntity = repositionEntity.apply(false);
                    if (repositionedEntity != null) repositionedEntity.m_6021_(x, y, z);
                    return repositionedEntity;
                }
            });
        }
    }

    @Override
    protected void m_8097_() {
        // Defaults are yaw 90 and age 0, so a freshly spawned portal starts its opening from the
        // beginning.
        f_19804_.m_135372_(YAW, 90);
        f_19804_.m_135372_(PORTAL_AGE, 0);
    }

    @Override
    protected void m_7380_(CompoundTag compoundTag) {
        super.m_7380_(compoundTag);
        // Both values persist, so a reloaded portal resumes at its saved age and does not replay
        // cues it has passed.
        compoundTag.m_128405_("yaw", getYaw());
        compoundTag.m_128405_("portalAge", getPortalAge());
    }

    @Override
    protected void m_7378_(CompoundTag compoundTag) {
        super.m_7378_(compoundTag);
        // Missing keys leave the synced defaults in place.
        if (compoundTag.m_128441_("yaw")) setYaw(compoundTag.m_128451_("yaw"));
        if (compoundTag.m_128441_("portalAge")) setPortalAge(compoundTag.m_128451_("portalAge"));
    }

    /**
     * The accessors go through synced data, so the server's writes to age reach the client
     * animation and Render.
     */
    public void setYaw(int value) { this.m_20088_().m_135381_(YAW, value); }
    public int getYaw() { return this.m_20088_().m_135370_(YAW); }
    public void setPortalAge(int age) { this.m_20088_().m_135381_(PORTAL_AGE, age); }
    public int getPortalAge() { return this.m_20088_().m_135370_(PORTAL_AGE); }

    @Nonnull
    @Override
    public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_6783_(double distance) { return distance < 4096; }
    @Override public boolean m_6000_(double x, double y, double z) { return true; }

    public static class Render extends EntityRenderer<LandsPortal> {
        public Render(EntityRendererProvider.Context renderManager) { super(renderManager); }

        @Override
        public void m_7392_(@NotNull LandsPortal entityIn, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLightIn) {
            // Uses the same radius curve as the particles, smoothed by partialTicks; nothing is
            // drawn until the radius passes 0.05, about age 22.
            float currentRadius = entityIn.getPortalRadius(partialTicks);
            if (currentRadius <= 0.05f) return;
            // When the buffer is a BufferSource, m_109911_ is called on it before the funnel draws
            // on its own.
            if (buffer instanceof net.minecraft.client.renderer.MultiBufferSource.BufferSource bs) bs.m_109911_();

            // Angles are interpolated between the previous and current values from
            // updatePortalRotation, so the portal turns smoothly between updates.
            float smoothYaw = net.minecraft.util.Mth.m_14189_(partialTicks, entityIn.prevPortalYaw, entityIn.portalYaw);
            float smoothPitch = net.minecraft.util.Mth.m_14189_(partialTicks, entityIn.prevPortalPitch, entityIn.portalPitch);
            net.minecraft.client.Camera camera = net.minecraft.client.Minecraft.m_91087_().f_91063_.m_109153_();

            ParticleUtils.FunnelPortalRenderer.render(poseStack, camera, entityIn.m_20182_(), currentRadius, smoothPitch, smoothYaw, entityIn.f_19797_, partialTicks);
        }

        @NotNull
        @Override
        public ResourceLocation m_5478_(LandsPortal entityIn) {
            return new ResourceLocation("etheria", "textures/entity/shadow_of_nihilis.png");
        }
    }
}
