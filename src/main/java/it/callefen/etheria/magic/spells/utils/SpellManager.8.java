package it.callefen.etheria.magic.spells.utils;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellManager {

    public static class WindDashSpell extends ActiveSpell {
        private final float hitRadius;
        private final float dashStrength;
        private final int dashTicks;
        private final Vec3 direction;
        private final Set<UUID> hitTargets = new HashSet<>();
        private boolean finished = false;

        public WindDashSpell(String spellId, Level level, Vec3 pos, Player owner, DamageContext context, int durationTicks, int dashTicks, float hitRadius, float dashStrength, Vec3 direction) {
            super(spellId, level, pos, owner, null, context, durationTicks);
            this.dashTicks = dashTicks;
            this.hitRadius = hitRadius;
            this.dashStrength = dashStrength;
            // Only the x and z parts of the given direction are kept, so the dash and every effect
            // built from it stay level no matter how steeply the caster was looking.
            this.direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
        }

        @Override
        public void tick() {
            super.tick();
            Player caster = getPlayer();
            if (caster == null || !caster.m_6084_()) {
                this.age = this.maxAge;
                return;
            }

            // This is the dash direction turned a quarter turn in the horizontal plane: (x, 0, z)
            // becomes (-z, 0, x), so (1, 0, 0) gives (0, 0, 1). Together with up it spans the
            // plane facing the dash, which is where the rings are drawn.
            Vec3 right = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();
            Vec3 up = new Vec3(0, 1, 0);

            if (age == 1) {
                double upwardLift = caster.m_20096_() ? 0.38D : 0.12D;
                Vec3 launchVelocity = new Vec3(
                        direction.f_82479_ * dashStrength,
                        upwardLift,
                        direction.f_82481_ * dashStrength
                );
                caster.m_20256_(launchVelocity);
                caster.f_19812_ = true;
                caster.m_183634_();

                // The new velocity is also sent directly to the caster's own client, so its
                // movement matches the launch.
                if (caster instanceof ServerPlayer) {
                    Networking.sendToClient((ServerPlayer) caster, new EntityVelocityPacket(launchVelocity.f_82479_, launchVelocity.f_82480_, launchVelocity.f_82481_));
                }

                if (!level.f_46443_) {
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS, 2.0f, 1.2f);
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12519_, SoundSource.PLAYERS, 1.2f, 1.8f);
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5f, 0.8f);

                    Vec3 launchBurstPos = caster.m_20182_().m_82520_(0.0, 0.8, 0.0);
                    // There are 20 points, one every 18 degrees, on a circle of radius 1.4 in the
                    // plane facing the dash. They drift backward against the dash direction.
                    for (int i = 0; i < 20; i++) {
                        double angle = (i * Math.PI * 2.0) / 20.0;
                        Vec3 offset = right.m_82490_(Math.cos(angle) * 1.4).m_82549_(up.m_82490_(Math.sin(angle) * 1.4));
                        Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(ElementsUtils.getColorByElement(Element.AERO), 0.5f, 10, 0.0f),
                            launchBurstPos.f_82479_ + offset.f_82479_, launchBurstPos.f_82480_ + offset.f_82480_, launchBurstPos.f_82481_ + offset.f_82481_,
                            -direction.f_82479_ * 0.15, 0.02, -direction.f_82481_ * 0.15
                        ));
                    }
                }
            }

            // The finished flag makes the arrival impact fire at most once. This branch and the
            // early stop further down both set it, and both push age to maxAge so the spell ends.
            if (finished || age > dashTicks) {
                if (!finished) {
                    if (!level.f_46443_) {
                        triggerArrivalImpact(caster);
                    }
                    finished = true;
                    this.age = this.maxAge;
                }
                return;
            }

            if (level.f_46443_) {
                ParticleUtils.drawTriangleWings(level,
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.55f, 10, 0.02f),
                    caster,
                    2.8,
                    2.2,
                    18,
                    2.2
                );

                Vec3 bodyCenter = caster.m_20182_().m_82520_(0, 0.8, 0);
                for (int i = 0; i < 3; i++) {
                    level.m_6493_(new GlowSmokeParticleData(
                        new Color(220, 255, 245).getRGB(),
                        0.35f,
                        12,
                        0.01f,
                        2.6f,
                        false,
                        true,
                        false
                    ), true,
                    bodyCenter.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.4,
                    bodyCenter.f_82480_ + (level.f_46441_.m_188500_() - 0.5) * 0.4,
                    bodyCenter.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.4,
                    -direction.f_82479_ * 0.25,
                    0.02,
                    -direction.f_82481_ * 0.25);
                }
            }

            // Everything below this point runs only when level.f_46443_ is false: the ring
            // packets, hit detection, damage and the impact call at the end.
            if (level.f_46443_) {
                return;
            }

            Vec3 centerHitPos = caster.m_20182_().m_82520_(0, 0.8, 0);
            for (int i = 0; i < 8; i++) {
                double angle = (i * Math.PI * 2.0) / 8.0;
                Vec3 offset = right.m_82490_(Math.cos(angle) * 0.8).m_82549_(up.m_82490_(Math.sin(angle) * 0.8));
                Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(ElementsUtils.getColorByElement(Element.AERO), 0.38f, 8, 0.0f),
                    centerHitPos.f_82479_ + offset.f_82479_, centerHitPos.f_82480_ + offset.f_82480_, centerHitPos.f_82481_ + offset.f_82481_,
                    -direction.f_82479_ * 0.1, 0.0, -direction.f_82481_ * 0.1
                ));
            }

            // The box grows by hitRadius sideways but only by 1.2 vertically, whatever hitRadius
            // is.
            AABB hitBox = caster.m_20191_().m_82377_(hitRadius, 1.2, hitRadius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                hitBox,
                e -> e != caster && !e.m_7307_(caster) && e.m_6084_());

            // The damage is resolved once per tick, so every target hit on the same tick shares
            // one damage value and one crit result. Without a context the fallback is 5.0 and
            // never a crit.
            DamageContext.DamageResult damageResult = context == null
                ? new DamageContext.DamageResult(5.0f, false)
                : context.resolve();
            for (LivingEntity target : targets) {
                // Targets are recorded by UUID because the hit box is searched again on every
                // tick. Without this, anyone the caster passes through would take damage on each
                // tick they stay inside the box.
                if (hitTargets.contains(target.m_20148_())) {
                    continue;
                }
                hitTargets.add(target.m_20148_());

                ElementHandler.addElement(caster, target, Element.AERO, damageResult.damage(), 50, true, damageResult.isCrit());
                target.m_147240_(0.65f, -direction.f_82479_, -direction.f_82481_);
                target.m_20256_(target.m_20184_().m_82520_(0, 0.28, 0));
                // The velocity is sent after both the push and the 0.28 lift are applied, so the
                // player's client gets the final combined value.
                if (target instanceof ServerPlayer) {
                    Networking.sendToClient((ServerPlayer) target, new EntityVelocityPacket(target.m_20184_().f_82479_, target.m_20184_().f_82480_, target.m_20184_().f_82481_));
                }
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5f, 1.4f);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_12228_, SoundSource.PLAYERS, 1.2f, 1.8f);

                Networking.sendToAll(new ParticleSpawnerPacket(
                    ParticleTypes.f_123766_,
                    target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(),
                    direction.f_82479_ * 0.2, 0.0, direction.f_82481_ * 0.2
                ));
                for (int j = 0; j < 8; j++) {
                    Networking.sendToAll(new ParticleSpawnerPacket(
                        new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.45f, 10, 0.0f),
                        target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(),
                        (level.f_46441_.m_188500_() - 0.5) * 0.3,
                        0.1,
                        (level.f_46441_.m_188500_() - 0.5) * 0.3
                    ));
                }
            }

            // Ends the dash early when the caster hits a wall or has come to rest on the ground
            if (age > 2 && (caster.f_19862_ || (caster.m_20096_() && age > 4 && caster.m_20184_().m_82556_() < 0.05))) {
                // Setting finished here keeps the age check at the top from calling
                // triggerArrivalImpact a second time on a later tick.
                triggerArrivalImpact(caster);
                finished = true;
                this.age = this.maxAge;
            }
        }

        /**
         * Both call sites reach this only when level.f_46443_ is false. It sends 24 particles in a
         * flat ring with varied speed, plus smoke on every other point (12 in all).
         */
        private void triggerArrivalImpact(Player caster) {
            Vec3 pos = caster.m_20182_();
            level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12518_, SoundSource.PLAYERS, 1.4f, 1.6f);
            level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.2f, 1.4f);
            ScreenShakeEntity.summonShake(level, pos, 8.0f, 0.03f, 10, 20);

            int blastPoints = 24;
            for (int i = 0; i < blastPoints; i++) {
                double angle = (i * Math.PI * 2.0) / blastPoints;
                double speed = 0.35 + level.f_46441_.m_188500_() * 0.25;
                Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.45f, 12, 0.0f),
                    pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                    Math.cos(angle) * speed, 0.04, Math.sin(angle) * speed
                ));
                if (i % 2 == 0) {
                    Networking.sendToAll(new ParticleSpawnerPacket(
                        new GlowSmokeParticleData(new Color(230, 255, 250).getRGB(), 0.5f, 18, 0.01f, 2.6f, false, true, false),
                        pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                        Math.cos(angle) * (speed * 0.7), 0.02, Math.sin(angle) * (speed * 0.7)
                    ));
                }
            }
        }

        @Override
        public void onRemove() {
            // Clearing the set lets a new WindDashSpell instance start from an empty record; this
            // one keeps no hits after removal.
            hitTargets.clear();
        }
    }

    public static class SkyCrashSpell extends ActiveSpell {
        private final float baseRadius;
        private boolean crashed = false;
        private double lastRecordedY;
        private float accumulatedFallDistance = 0f;

        public SkyCrashSpell(String spellId, Level level, Vec3 pos, Player owner, DamageContext context, int durationTicks, float baseRadius) {
            super(spellId, level, pos, owner, null, context, durationTicks);
            this.baseRadius = baseRadius;
            // The starting height is taken from owner when the spell is built, so owner must not
            // be null here. The first tick then measures the drop from the cast position.
            this.lastRecordedY = owner.m_20186_();
        }

        @Override
        public void tick() {
            super.tick();
            Player caster = getPlayer();
            if (caster == null || !caster.m_6084_()) {
                this.age = this.maxAge;
                return;
            }

            if (age == 1) {
                Vec3 current = caster.m_20184_();
                // A quarter of the current horizontal momentum is kept, and the vertical speed is
                // replaced with a fixed -2.6 whatever the caster was doing before.
                Vec3 diveVelocity = new Vec3(current.f_82479_ * 0.25D, -2.6D, current.f_82481_ * 0.25D);
                caster.m_20256_(diveVelocity);
                caster.f_19812_ = true;
                caster.m_183634_();

                if (caster instanceof ServerPlayer) {
                    Networking.sendToClient((ServerPlayer) caster, new EntityVelocityPacket(diveVelocity.f_82479_, diveVelocity.f_82480_, diveVelocity.f_82481_));
                }

                // The branch where level.f_46443_ is true plays the fading version of the dive
                // sound locally. The other branch broadcasts the plain sounds to everyone nearby.
                if (level.f_46443_) {
                    playFadingSound(SoundEvents.f_11886_, SoundSource.PLAYERS, caster.m_20182_(), 2.0f, 0.6f, 14, 4);
                } else {
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 2.0f, 0.6f);
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12519_, SoundSource.PLAYERS, 1.4f, 0.6f);
                }
            }

            // Tracks how far the caster has dropped; this scales the landing damage and radius
            double currentY = caster.m_20186_();
            // Only downward steps are added, and climbing is never subtracted. For example, Y
            // going 80, 77, 78, 74 adds 3 + 4 = 7.
            if (currentY < lastRecordedY) {
                accumulatedFallDistance += (lastRecordedY - currentY);
            }
            lastRecordedY = currentY;
            caster.m_183634_();

            // The fall tracking above keeps running after the crash or timeout. Only the effects
            // and the landing check below are skipped.
            if (crashed || age >= maxAge) {
                return;
            }

            if (level.f_46443_) {
                ParticleUtils.drawTriangleWings(level,
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.6f, 12, 0.02f),
                    caster,
                    3.2,
                    2.4,
                    20,
                    2.8
                );

                Vec3 chest = caster.m_20182_().m_82520_(0, 0.8, 0);
                for (int i = 0; i < 3; i++) {
                    level.m_6493_(new GlowSmokeParticleData(
                        new Color(230, 255, 250).getRGB(),
                        0.45f,
                        14,
                        0.02f,
                        2.7f,
                        false,
                        true,
                        false
                    ), true,
                    chest.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    chest.f_82480_ + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    chest.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    0.0,
                    0.15,
                    0.0);
                }
            }

            if (level.f_46443_) {
                return;
            }

            // The ring is sent every other tick: 16 points on a horizontal circle of radius 1.2 at
            // chest height.
            if (age % 2 == 0) {
                Vec3 center = caster.m_20182_().m_82520_(0, 0.8, 0);
                int ringPoints = 16;
                for (int i = 0; i < ringPoints; i++) {
                    double angle = (i * Math.PI * 2.0) / ringPoints;
                    Networking.sendToAll(new ParticleSpawnerPacket(
                        new GlowingParticleData(ElementsUtils.getColorByElement(Element.AERO), 0.38f, 6, 0.0f),
                        center.f_82479_ + Math.cos(angle) * 1.2,
                        center.f_82480_,
                        center.f_82481_ + Math.sin(angle) * 1.2,
                        0.0,
                        0.1,
                        0.0
                    ));
                }
            }

            // The age > 1 check skips the launch tick. The landing is forced at age 35 even if the
            // caster never counts as grounded. Setting crashed and maxAge stops any later tick
            // from landing again.
            if (age > 1 && (isPlayerGrounded(caster) || age >= 35)) {
                triggerCrashLanding(caster);
                crashed = true;
                age = maxAge;
            }
        }

        /**
         * The caster counts as grounded if either flag holds, or if the block under the caster's
         * block position passes both state checks.
         */
        private boolean isPlayerGrounded(Player player) {
            if (player.m_20096_() || player.f_19863_) {
                return true;
            }
            BlockPos pos = BlockPos.m_274446_(player.m_20182_());
            BlockPos below = pos.m_7495_();
            return !level.m_8055_(below).m_60795_() && level.m_8055_(below).m_280296_();
        }

        private void triggerCrashLanding(Player caster) {
            Vec3 crashPos = caster.m_20182_();
            caster.m_20334_(0.0, 0.0, 0.0);
            caster.m_183634_();
            if (caster instanceof ServerPlayer) {
                ((ServerPlayer) caster).f_8906_.m_9829_(new ClientboundStopSoundPacket(SoundEvents.f_11886_.m_11660_(), SoundSource.PLAYERS));
                Networking.sendToClient((ServerPlayer) caster, new EntityVelocityPacket(0.0, 0.0, 0.0));
            }

            level.m_5594_(null, BlockPos.m_274446_(crashPos), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.5f);
            level.m_5594_(null, BlockPos.m_274446_(crashPos), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.4f, 0.6f);
            level.m_5594_(null, BlockPos.m_274446_(crashPos), SoundEvents.f_12519_, SoundSource.PLAYERS, 1.8f, 0.5f);
            ScreenShakeEntity.summonShake(level, crashPos, 16.0f, 0.05f, 22, 45);

            DamageContext.DamageResult damageResult = context == null
                ? new DamageContext.DamageResult(10.0f, false)
                : context.resolve();
            // Damage grows by 1.4 per block fallen, while radius grows by 0.12 per block up to a
            // cap of 4.5, which is reached at 37.5 blocks. For example, falling 20 blocks with
            // base damage 10 and baseRadius 3 gives 38 damage and a radius of 5.4.
            float totalDamage = damageResult.damage() + (accumulatedFallDistance * 1.4f);
            float totalRadius = baseRadius + Math.min(4.5f, accumulatedFallDistance * 0.12f);

            // The shockwave size is truncated to an int and floored at 4, so 5.4 becomes 5 and 3.2
            // becomes 4. The impact box below still uses the unrounded totalRadius, so the two can
            // differ.
            ShockwaveEntity shockwave = new ShockwaveEntity(level, crashPos, caster, (int) Math.max(4.0f, totalRadius), 0.0f);
            level.m_7967_(shockwave);

            // 64 burst points give 32 smoke particles (even i) and 16 ground particles (every
            // fourth i) at radius 1.5.
            int blastPoints = 64;
            for (int i = 0; i < blastPoints; i++) {
                double angle = (i * Math.PI * 2.0) / blastPoints;
                double speed = 0.55 + level.f_46441_.m_188500_() * 0.55;
                double vx = Math.cos(angle) * speed;
                double vz = Math.sin(angle) * speed;

                Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.65f, 20, 0.0f),
                    crashPos.f_82479_, crashPos.f_82480_ + 0.2, crashPos.f_82481_,
                    vx, 0.08, vz
                ));

                if (i % 2 == 0) {
                    Networking.sendToAll(new ParticleSpawnerPacket(
                        new GlowSmokeParticleData(new Color(225, 255, 245).getRGB(), 0.75f, 24, 0.02f, 2.7f, false, true, false),
                        crashPos.f_82479_, crashPos.f_82480_ + 0.2, crashPos.f_82481_,
                        vx * 0.7,
                        0.04,
                        vz * 0.7
                    ));
                }

                if (i % 4 == 0) {
                    Networking.sendToAll(new ParticleSpawnerPacket(
                        ParticleTypes.f_123766_,
                        crashPos.f_82479_ + Math.cos(angle) * 1.5,
                        crashPos.f_82480_ + 0.4,
                        crashPos.f_82481_ + Math.sin(angle) * 1.5,
                        vx * 0.2,
                        0.0,
                        vz * 0.2
                    ));
                }
            }

            // Block debris only spawns when the block under the crash position passes the state
            // check. It uses that block's state for the particle.
            BlockState landingState = level.m_8055_(BlockPos.m_274446_(crashPos).m_7495_());
            if (!landingState.m_60795_()) {
                for (int i = 0; i < 28; i++) {
                    double bangle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                    double bspeed = 0.25 + level.f_46441_.m_188500_() * 0.35;
                    Networking.sendToAll(new ParticleSpawnerPacket(
                        new BlockParticleOption(ParticleTypes.f_123794_, landingState),
                        crashPos.f_82479_, crashPos.f_82480_ + 0.3, crashPos.f_82481_,
                        Math.cos(bangle) * bspeed,
                        0.25 + level.f_46441_.m_188500_() * 0.25,
                        Math.sin(bangle) * bspeed
                    ));
                }
            }

            // The box starts as a zero-size point at crashPos and grows by totalRadius sideways
            // and 4 up and down.
            AABB impactBox = new AABB(crashPos, crashPos)
                .m_82377_(totalRadius, 4.0, totalRadius);
            List<LivingEntity> enemies = level.m_6443_(LivingEntity.class,
                impactBox,
                e -> e != caster && !e.m_7307_(caster) && e.m_6084_());

            for (LivingEntity enemy : enemies) {
                // There is no per-target set here because the crash runs only once, so each enemy
                // in the box is hit exactly once.
                ElementHandler.addElement(caster, enemy, Element.AERO, totalDamage, 80, true, damageResult.isCrit());
                Vec3 knockDir = enemy.m_20182_().m_82546_(crashPos).m_82541_();
                // When this fallback is chosen, knockVel takes only the x and z of (0, 1, 0). The
                // enemy then gets the 0.65 lift and no horizontal push.
                if (knockDir.m_82556_() == 0.0) {
                    knockDir = new Vec3(0.0, 1.0, 0.0);
                }
                Vec3 knockVel = new Vec3(knockDir.f_82479_ * 1.4, 0.65, knockDir.f_82481_ * 1.4);
                enemy.m_20256_(knockVel);
                if (enemy instanceof ServerPlayer) {
                    ServerPlayer sp = (ServerPlayer) enemy;
                    Networking.sendToClient(sp, new EntityVelocityPacket(knockVel.f_82479_, knockVel.f_82480_, knockVel.f_82481_));
                }
            }
        }

        @Override
        public void onRemove() {
            Player caster = getPlayer();
            if (caster instanceof ServerPlayer) {
                ((ServerPlayer) caster).f_8906_.m_9829_(new ClientboundStopSoundPacket(SoundEvents.f_11886_.m_11660_(), SoundSource.PLAYERS));
            }
        }
    }
}
