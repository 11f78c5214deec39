package it.callefen.etheria.magic.spells.utils;

import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellManager {

    public static class PhoenixRiseSpell extends ActiveSpell {

        private final float blastRadius;
        /**
         * Set once, on the first tick that meets the impact test. After that, phases 3 and 4 never
         * run again and only the barrage stays active.
         */
        private boolean impactTriggered = false;
        private Vec3 impactPos = null;
        /**
         * Filled only at impact, in the order the blast query returns enemies. Each target gets at
         * most one feather, taken in this order.
         */
        private final List<UUID> lockedTargets = new ArrayList<>();
        /**
         * Index of the next locked target to get a feather. It advances even when that target is
         * no longer found, so skipped targets are not retried.
         */
        private int barrageIndex = 0;

        public PhoenixRiseSpell(String spellId, Level level, Vec3 pos, Player owner,
                                DamageContext context, int maxAge, float blastRadius) {
            super(spellId, level, pos, owner, null, context, maxAge);
            this.blastRadius = blastRadius;
        }

        @Override
        public void tick() {
            super.tick();
            Player player = getPlayer();
            // A missing or failed owner pushes age to maxAge so the spell reaches its end age,
            // then nothing more runs this tick.
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // Phase 1: Flame wings spread + lift-off ring — Server & Client
            if (age < 16) {
                if (level.f_46443_) {
                    // Wings grow linearly over the first 12 ticks and then stay at full size. For
                    // example, at age 6 wingSpread is 0.5, so the outer wings are 2.5 by 1.9.
                    float wingSpread = Math.min(1.0f, age / 12.0f);
                    ParticleUtils.drawTriangleWings(level,
                        new GlowingParticleData(new Color(255, 140, 20), 0.75f, 15, 0.02f),
                        player, 5.0 * wingSpread, 3.8 * wingSpread, 30, 2.5);
                    ParticleUtils.drawTriangleWings(level,
                        new GlowingParticleData(new Color(255, 230, 90), 0.55f, 12, 0.01f),
                        player, 3.8 * wingSpread, 2.8 * wingSpread, 22, 2.5);
                    // lift-off burst at feet
                    Vec3 feet = player.m_20182_().m_82520_(0, 0.1, 0);
                    for (int i = 0; i < 4; i++) {
                        double ang = level.f_46441_.m_188500_() * Math.PI * 2;
                        double r = 0.8 + level.f_46441_.m_188500_() * 2.2;
                        level.m_6493_(
                            new GlowSmokeParticleData(new Color(255, 90, 15).getRGB(), 0.5f, 20, 0.02f, 2.8f, false, true, false),
                            true,
                            feet.f_82479_ + Math.cos(ang) * r, feet.f_82480_, feet.f_82481_ + Math.sin(ang) * r,
                            -Math.cos(ang) * 0.12, 0.06, -Math.sin(ang) * 0.12);
                    }
                }

                // Sounds on both sides: fading sound on the client, world sounds on the server
                if (age == 1) {
                    if (level.f_46443_) {
                        playFadingSound(SoundEvents.f_11767_, SoundSource.PLAYERS,
                            player.m_20182_(), 2.0f, 1.2f, 24, 10);
                    } else {
                        level.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_11767_, SoundSource.PLAYERS, 2.0f, 1.2f);
                        level.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_11705_, SoundSource.PLAYERS, 2.0f, 0.6f);
                        level.m_5594_(null, player.m_20183_(),
                            SoundEvents.f_11874_, SoundSource.PLAYERS, 2.0f, 0.8f);
                    }
                }

                // Magic seal formation — Server only
                if (!level.f_46443_) {
                    Vec3 center = player.m_20182_();
                    int sealPoints = 36;
                    for (int i = 0; i < sealPoints; i++) {
                        // 36 points 10 degrees apart, and the whole ring turns 0.08 rad per tick.
                        // With blastRadius 8 the ring sits at 5.2 and the rays at 6.0.
                        double ang = (i * Math.PI * 2.0 / sealPoints) + (age * 0.08);
                        double r = blastRadius * 0.65;
                        Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 210, 50), 0.48f, 10, 0f),
                            center.f_82479_ + Math.cos(ang) * r, center.f_82480_ + 0.1,
                            center.f_82481_ + Math.sin(ang) * r, 0, 0.03, 0));
                        // Every sixth point gets a ray, giving 6 rays 60 degrees apart.
                        if (i % 6 == 0) {
                            double rayDist = r + 0.8;
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(255, 100, 15), 0.6f, 12, 0f),
                                center.f_82479_ + Math.cos(ang) * rayDist, center.f_82480_ + 0.1,
                                center.f_82481_ + Math.sin(ang) * rayDist, 0, 0.06, 0));
                        }
                    }
                }
            }

            // Phase 2: Lift-off — Server
            if (age == 16 && !level.f_46443_) {
                Vec3 liftVel = new Vec3(0, 1.05, 0);
                player.m_20256_(liftVel);
                player.f_19812_ = true;
                player.m_183634_();
                if (player instanceof ServerPlayer sp) {
                    // The lift velocity is also sent to the owner's own client so the player's
                    // motion there matches the server.
                    Networking.sendToClient(sp, new EntityVelocityPacket(liftVel.f_82479_, liftVel.f_82480_, liftVel.f_82481_));
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS, 2.2f, 0.5f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11892_, SoundSource.PLAYERS, 1.6f, 1.3f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11703_, SoundSource.PLAYERS, 1.4f, 1.6f);
            }

            // Phase 3: Airborne peak + fire beam + manual dive — Server & Client
            if (age >= 17 && !impactTriggered) {
                // Detect if the player has initiated the dive (downward velocity)
                boolean diveInitiated = player.m_20184_().f_82480_ <= -1.2;

                // Before dive: only light counter-gravity to prevent full free-fall
                // After dive starts: vanilla gravity takes over naturally
                if (age <= 30 && !diveInitiated) {
                    // This runs on both sides with no side check, and it replaces the velocity
                    // every tick from age 17 to 30 until the dive starts.
                    player.m_20334_(0, 0.02, 0);
                    player.m_183634_();
                }

                // Wings + light trail in hover phase only
                if (level.f_46443_ && age <= 30 && !diveInitiated) {
                    ParticleUtils.drawTriangleWings(level,
                        new GlowingParticleData(new Color(255, 240, 100), 0.85f, 14, 0.02f),
                        player, 5.5, 4.2, 32, 2.5);
                    Vec3 pos = player.m_20182_().m_82520_(0, 0.4, 0);
                    // light trail
                    for (int i = 0; i < 4; i++) {
                        double ang = level.f_46441_.m_188500_() * Math.PI * 2;
                        double speed = 0.25;
                        level.m_6493_(
                            new GlowingParticleData(new Color(255, 120, 20), 0.6f, 18, 0f),
                            true, pos.f_82479_, pos.f_82480_, pos.f_82481_, Math.cos(ang) * speed, -0.05, Math.sin(ang) * speed);
                    }
                }

                // Fire beam pillar from the ground below the player — Server
                if (age == 19 && !level.f_46443_) {
                    Vec3 currentPos = player.m_20182_();
                    // Find ground Y
                    double groundY = findGroundY(level, currentPos);
                    // The beam runs from 0.6 below the found ground to 30 above it. The core beam
                    // ends 4 higher, at 34.
                    Vec3 beamOrigin = new Vec3(currentPos.f_82479_, groundY - 0.6, currentPos.f_82481_);
                    Vec3 beamEnd = new Vec3(currentPos.f_82479_, groundY + 30.0, currentPos.f_82481_);
                    // Outer cross/lateral beam, sent to players tracking the chunk
                    BeamData outerBeam = new BeamData(beamOrigin, beamEnd, new Color(255, 110, 15), new Color(255, 220, 70),
                        4.2f, 24, BeamData.BeamStyle.CROSS_LATERAL, 1.0f, 0f);
                    // Both beams go to players tracking the chunk that holds beamOrigin.
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(
                        new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(beamOrigin))),
                        new VFXSpawnPacket(outerBeam)
                    );

                    BeamData coreBeam = new BeamData(beamOrigin, beamEnd.m_82520_(0, 4, 0), Color.WHITE, new Color(255, 240, 120),
                        1.8f, 20, BeamData.BeamStyle.CROSS_LATERAL, 1.0f, 0f);
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(
                        new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(beamOrigin))),
                        new VFXSpawnPacket(coreBeam)
                    );
                }

                // Dive trigger: sneak at any point after age 20, or auto at age 30
                boolean shouldTriggerDive = (player.m_6144_() && age >= 20) || age == 30;
                if (shouldTriggerDive && !diveInitiated) {
                    Vec3 look = player.m_20154_();
                    double horizSpeed = 1.6;  // horizontal push toward look direction
                    // Vertical: at least 1.8 downward, steeper when looking down
                    double verticalSpeed = Math.min(-1.8, look.f_82480_ * 2.6);
                    Vec3 slamVel = new Vec3(look.f_82479_ * horizSpeed, verticalSpeed, look.f_82481_ * horizSpeed);
                    // Client: fading dive sound
                    if (level.f_46443_) {
                        playFadingSound(SoundEvents.f_11886_, SoundSource.PLAYERS,
                            player.m_20182_(), 2.0f, 0.7f, 8, 3);
                    } else {
                        player.m_20256_(slamVel);
                        player.f_19812_ = true;
                        player.m_183634_();
                        if (player instanceof ServerPlayer sp) {
                            Networking.sendToClient(sp,
                                new EntityVelocityPacket(slamVel.f_82479_, slamVel.f_82480_, slamVel.f_82481_));
                        }
                        // Server plays the dive sound directly
                        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 2.0f, 0.7f);
                    }
                }
            }

            // Phase 4: Ground Impact — both sides detect, server creates blast
            if (!impactTriggered && age >= 22 &&
                ((player.m_20096_() && player.m_20184_().f_82480_ <= 0) || age >= 38)) {
                impactTriggered = true;
                impactPos = player.m_20182_();
                player.m_183634_();

                // Impact sounds — server only for world-wide sync
                if (!level.f_46443_) {
                    // Stop the dive and wing sounds for all nearby players
                    for (ServerPlayer sp :
                        level.m_45976_(ServerPlayer.class,
                            new AABB(impactPos, impactPos).m_82400_(48))) {
                        sp.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                            SoundEvents.f_11886_.m_11660_(), SoundSource.PLAYERS));
                        sp.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                            SoundEvents.f_11767_.m_11660_(), SoundSource.PLAYERS));
                    }
                    level.m_5594_(null, BlockPos.m_274446_(impactPos), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(impactPos), SoundEvents.f_11892_, SoundSource.PLAYERS, 2.0f, 0.9f);
                    level.m_5594_(null, BlockPos.m_274446_(impactPos), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.5f, 1.5f);
                    level.m_5594_(null, BlockPos.m_274446_(impactPos), SoundEvents.f_11703_, SoundSource.PLAYERS, 2.0f, 0.7f);
                    
                    ScreenShakeEntity.summonShake(
                        level, impactPos, 20.0f, 0.05f, 25, 55);
                    
                    // Massive visual shockwave expansion
                    ShockwaveEntity shockwave = new ShockwaveEntity(
                        level, impactPos, player, (int)Math.max(5, this.blastRadius), 0.0f);
                    level.m_7967_(shockwave);

                    // Radial impact ring — 80 rays
                    int blastRays = 80;
                    for (int i = 0; i < blastRays; i++) {
                        double ang = i * Math.PI * 2.0 / blastRays;
                        double speed = 0.55 + level.f_46441_.m_188500_() * 0.55;
                        double vx = Math.cos(ang) * speed, vz = Math.sin(ang) * speed;
                        Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 120, 15), 0.85f, 26, 0f),
                            impactPos.f_82479_, impactPos.f_82480_ + 0.25, impactPos.f_82481_, vx, 0.09, vz));
                        Networking.sendToAll(new ParticleSpawnerPacket(
                            new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50450_.m_49966_()),
                            impactPos.f_82479_, impactPos.f_82480_ + 0.3, impactPos.f_82481_, vx * 0.8, 0.2, vz * 0.8));
                        if (i % 2 == 0)
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowSmokeParticleData(new Color(255, 75, 10).getRGB(), 0.85f, 32, 0.02f, 2.8f, false, true, false),
                                impactPos.f_82479_, impactPos.f_82480_ + 0.2, impactPos.f_82481_, vx * 0.65, 0.05, vz * 0.65));
                    }

                    // Damage enemies in blast radius
                    AABB hitBox = new AABB(impactPos, impactPos).m_82377_(blastRadius, 5, blastRadius);
                    List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, hitBox,
                        e -> e != player && !e.m_7307_(player) && e.m_6084_());

                    // With no context the base is 8 and not a crit, so the slam deals 5.2.
                    DamageContext.DamageResult damageResult = context == null
                        ? new DamageContext.DamageResult(8.0f, false)
                        : context.resolve();
                    float slamDamage = damageResult.damage() * 0.65f;

                    for (LivingEntity enemy : enemies) {
                        lockedTargets.add(enemy.m_20148_());
                        enemy.m_7311_(120);
                        ElementHandler.addElement(player, enemy, Element.PYRO,
                            slamDamage, 120, true, damageResult.isCrit());
                        Vec3 knockDir = enemy.m_20182_().m_82546_(impactPos).m_82541_();
                        // An enemy standing exactly at the impact point has no direction. Straight
                        // up is used instead, and since only x and z are read below, that enemy
                        // gets a purely vertical 0.62 launch.
                        if (knockDir.m_82556_() == 0) knockDir = new Vec3(0, 1, 0);
                        // Knockback, synced to the client for player victims
                        Vec3 launchVel = new Vec3(knockDir.f_82479_ * 1.3, 0.62, knockDir.f_82481_ * 1.3);
                        enemy.m_20256_(launchVel);
                        
                        if (enemy instanceof ServerPlayer serverVictim) {
                            Networking.sendToClient(serverVictim, new EntityVelocityPacket(launchVel.f_82479_, launchVel.f_82480_, launchVel.f_82481_));
                        }
                    }
                }
            }

            // Phase 5: Feather barrage on the locked targets — server
            if (!impactTriggered) return;
            // The barrage only runs after an impact that hit something.
            if (lockedTargets.isEmpty()) return;
            // age % 3 below means feathers fall at ages 33, 36, ..., 60. That is 10 at most, so
            // any locked targets past the tenth get none.
            if (age < 31 || age > 60) return;
            if (level.f_46443_) return;
            if (age % 3 != 0) return;
            if (barrageIndex >= lockedTargets.size()) return;

            UUID targetUUID = lockedTargets.get(barrageIndex);
            barrageIndex++;
            Entity targetEntity = null;
            // The target is searched for only within 2.2 times blastRadius of the impact. One
            // knocked or moved beyond that box loses its feather.
            for (LivingEntity le : level.m_45976_(LivingEntity.class,
                new AABB(impactPos, impactPos).m_82400_(blastRadius * 2.2))) {
                if (le.m_20148_().equals(targetUUID)) { targetEntity = le; break; }
            }
            if (targetEntity == null || !targetEntity.m_6084_()) return;

            // Drop point high above the impact position
            Vec3 skyApex = impactPos.m_82520_(
                (level.f_46441_.m_188500_() - 0.5) * 6.0,
                9.0 + level.f_46441_.m_188500_() * 3.0,
                (level.f_46441_.m_188500_() - 0.5) * 6.0);
            Vec3 enemyTarget = targetEntity.m_20182_().m_82520_(0,
                targetEntity.m_20206_() * 0.5, 0);

            // Audio at the sky apex and at the enemy
            level.m_5594_(null, BlockPos.m_274446_(skyApex),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.8f, 1.5f);
            level.m_5594_(null, BlockPos.m_274446_(enemyTarget),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 1.7f);

            // Quadratic bezier arc particle trail: sky apex → enemy
            int cometSegments = 28;
            // The control point is 45% of the way toward the enemy and lifted 2.5 so the arc bows
            // upward.
            Vec3 arcMid = skyApex.m_165921_(enemyTarget, 0.45).m_82520_(0, 2.5, 0);
            Vec3 prevPt = skyApex;
            // Steps start at 1 because t = 0 is the apex itself. For B(t) = (1-t)^2 P0 + 2(1-t)t
            // P1 + t^2 P2, t = 0.5 gives weights 0.25, 0.5 and 0.25.
            for (int step = 1; step <= cometSegments; step++) {
                double t = (double) step / cometSegments;
                Vec3 pt = skyApex.m_82490_((1 - t) * (1 - t))
                    .m_82549_(arcMid.m_82490_(2.0 * (1 - t) * t))
                    .m_82549_(enemyTarget.m_82490_(t * t));
                // Golden arc core
                Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(new Color(255, 235, 90), 0.65f, 12, 0f),
                    pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, 0, 0));
                // Orange trailing smoke every other segment
                if (step % 2 == 0) {
                    // Smoke drifts back along the arc, opposite to the direction of travel.
                    Vec3 segDir = pt.m_82546_(prevPt).m_82541_();
                    Networking.sendToAll(new ParticleSpawnerPacket(
                        new GlowSmokeParticleData(new Color(255, 80, 10).getRGB(), 0.5f, 16, 0.02f, 2.7f, false, true, false),
                        pt.f_82479_, pt.f_82480_, pt.f_82481_,
                        -segDir.f_82479_ * 0.08, -segDir.f_82480_ * 0.08, -segDir.f_82481_ * 0.08));
                }
                prevPt = pt;
            }

            // Impact explosion at enemy position
            for (int k = 0; k < 12; k++) {
                Networking.sendToAll(new ParticleSpawnerPacket(
                    ParticleTypes.f_123756_,
                    enemyTarget.f_82479_, enemyTarget.f_82480_, enemyTarget.f_82481_, 0, 0, 0));
                Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(new Color(255, 140, 20), 0.7f, 14, 0f),
                    enemyTarget.f_82479_, enemyTarget.f_82480_, enemyTarget.f_82481_,
                    (level.f_46441_.m_188500_() - 0.5) * 0.35, 0.2,
                    (level.f_46441_.m_188500_() - 0.5) * 0.35));
            }

            // PYRO on feather hit, and the target is set on fire
            DamageContext.DamageResult featherResult = context == null
                ? new DamageContext.DamageResult(8.0f, false) : context.resolve();
            float featherDamage = featherResult.damage() * 0.55f;
            targetEntity.m_7311_(100);
            // targetEntity only ever comes from the LivingEntity query above, so this cast holds.
            ElementHandler.addElement(player, (LivingEntity) targetEntity,
                Element.PYRO, featherDamage, 100, true, featherResult.isCrit());
        }

        /**
         * Scans from 3 blocks above the position down to 8 below it, top first, and returns the
         * top face of the first block that passes both checks. If none does, the position's own Y
         * is used.
         */
        private double findGroundY(Level lvl, Vec3 targetPos) {
            BlockPos base = BlockPos.m_274446_(targetPos);
            for (int dy = 3; dy >= -8; dy--) {
                BlockPos check = base.m_6630_(dy);
                if (!lvl.m_8055_(check).m_60795_() && lvl.m_8055_(check).m_280296_())
                    return check.m_123342_() + 1.0;
            }
            return targetPos.f_82480_;
        }

        @Override
        public void onRemove() {
            // Drops any unused barrage targets when the spell is removed.
            lockedTargets.clear();
        }

    }
}
