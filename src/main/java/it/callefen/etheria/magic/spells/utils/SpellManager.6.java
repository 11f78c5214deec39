package it.callefen.etheria.magic.spells.utils;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.entities.FrostShackles;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.EntityRegistry;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellManager {

    /**
     * Crystals ring the caster and move with them. They block other entities' projectiles and
     * repeatedly hit nearby living targets, each target no more than once every 9 ticks.
     */
    public static class FrozenOrbitSpell extends ActiveSpell {

        private final float orbitRadius;
        private final int crystalCount;
        /**
         * Remaining cooldown ticks per target UUID. It is shared by all crystals, so a target
         * touching several crystals in one tick is hit only once.
         */
        private final Map<UUID, Integer> hitCooldowns = new ConcurrentHashMap<>();

        public FrozenOrbitSpell(String spellId, Level level, Vec3 pos, Player owner,
                                DamageContext ctx, int maxAge, float orbitRadius, int crystalCount) {
            super(spellId, level, pos, owner, null, ctx, maxAge);
            this.orbitRadius = orbitRadius;
            // Clamped to at least 2. This keeps the ribbon loop between distinct crystals and the
            // speed term Math.min(3, crystalCount - 2) non-negative.
            this.crystalCount = Math.max(2, crystalCount);
        }

        @Override
        public void tick() {
            super.tick();
            Player caster = getPlayer();
            // Forcing age to maxAge ends the spell. Returning here skips every effect and hit for
            // this tick.
            if (caster == null || !caster.m_6084_()) { age = maxAge; return; }
            // Pos is kept on the caster each tick, so the spell follows the caster.
            this.pos = caster.m_20182_();

            Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);

            // appearance effect
            if (age == 1 && !level.f_46443_) {
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.8f, 1.6f);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.2f, 1.8f);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11767_, SoundSource.PLAYERS, 1.0f, 2.0f);
                for (int i = 0; i < 32; i++) {
                    double a = i * Math.PI * 2 / 32;
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(190, 245, 255), 0.42f, 12, 0f),
                            center.f_82479_ + Math.cos(a) * orbitRadius, center.f_82480_ - 0.35, center.f_82481_ + Math.sin(a) * orbitRadius, 0, 0.02, 0));
                }
            }

            // orbit positions
            double speed = 0.08 + 0.015 * Math.min(3, crystalCount - 2);
            // Speed runs from 0.08 for 2 crystals to 0.125 for 5 or more (0.08 + 0.015 * 3). Base
            // is the shared rotation angle, in radians, at this age.
            double base = age * speed;
            List<Vec3> crystals = new ArrayList<>();
            for (int i = 0; i < crystalCount; i++) {
                // Crystals are spaced evenly by 2π / crystalCount, so 4 crystals sit 90° apart.
                double angle = base + i * Math.PI * 2 / crystalCount;
                // Each crystal's bob is phase-shifted by its slot, so the crystals do not rise in
                // unison. The amplitude is ±0.16.
                double yOff = Math.sin(age * 0.14 + i * (Math.PI * 2 / crystalCount)) * 0.16;
                Vec3 p = center.m_82520_(Math.cos(angle) * orbitRadius, yOff, Math.sin(angle) * orbitRadius);
                crystals.add(p);

                if (!level.f_46443_) {
                    // crystal visuals: elongated shards with faceted look
                    Vec3 up = new Vec3(0, 0.35, 0);
                    Vec3 down = new Vec3(0, -0.35, 0);
                    Vec3 side = new Vec3(-Math.sin(angle), 0, Math.cos(angle)).m_82490_(0.18);
                    // core
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(Color.WHITE, 0.65f, 3, 0f),
                            p.f_82479_, p.f_82480_, p.f_82481_, 0, 0, 0));
                    // tips
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(130, 220, 255), 0.45f, 3, 0f),
                            p.f_82479_ + up.f_82479_, p.f_82480_ + up.f_82480_, p.f_82481_ + up.f_82481_, 0, 0, 0));
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(130, 220, 255), 0.45f, 3, 0f),
                            p.f_82479_ + down.f_82479_, p.f_82480_ + down.f_82480_, p.f_82481_ + down.f_82481_, 0, 0, 0));
                    // facets
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(180, 240, 255), 0.38f, 3, 0f),
                            p.f_82479_ + side.f_82479_, p.f_82480_, p.f_82481_ + side.f_82481_, 0, 0, 0));
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(180, 240, 255), 0.38f, 3, 0f),
                            p.f_82479_ - side.f_82479_, p.f_82480_, p.f_82481_ - side.f_82481_, 0, 0, 0));
                    // sparkles
                    if (level.f_46441_.m_188501_() < 0.15f) {
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(Color.WHITE, 0.8f, 4, 0f),
                                p.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 0.1,
                                p.f_82480_ + (level.f_46441_.m_188500_() - 0.5) * 0.1,
                                p.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 0.1, 0, 0, 0));
                    }
                    // subtle motion streak
                    Vec3 tan = new Vec3(-Math.sin(angle), 0, Math.cos(angle)).m_82490_(-0.06);
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowSmokeParticleData(new Color(180,240,255).getRGB(), 0.35f, 12, 0.02f, 2.6f, false, true, false),
                            p.f_82479_, p.f_82480_, p.f_82481_, tan.f_82479_, 0.015, tan.f_82481_));
                    if (age % 2 == 0) {
                        Networking.sendToAll(new ParticleSpawnerPacket(ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, tan.f_82479_ * 0.5, -0.01, tan.f_82481_ * 0.5));
                    }
                }
            }

            // Crystal positions are built on both sides of this check, but ribbons, interception,
            // cooldowns and hits run only past it.
            if (level.f_46443_) return;

            // connecting ribbons only every 2 ticks
            if (age % 2 == 0) {
                for (int i = 0; i < crystals.size(); i++) {
                    Vec3 a = crystals.get(i);
                    // The modulo wraps the last crystal back to the first, closing the ring. With
                    // 2 crystals, the same pair is joined twice.
                    Vec3 b = crystals.get((i + 1) % crystals.size());
                    for (int seg = 1; seg <= 4; seg++) {
                        // t takes the values 0.2, 0.4, 0.6 and 0.8. The endpoints are skipped
                        // because each crystal already has its own particles.
                        double t = seg / 5.0;
                        Vec3 l = a.m_165921_(b, t);
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(160, 230, 255), 0.22f, 4, 0f), l.f_82479_, l.f_82480_, l.f_82481_, 0,0,0));
                    }
                }
            }

            // projectile interception with break FX
            AABB scan = caster.m_20191_().m_82400_(orbitRadius + 1.4);
            // The box grows by orbitRadius + 1.4. That covers a crystal at orbitRadius plus the
            // 1.35 catch distance below.
            List<Projectile> projectiles = level.m_6443_(Projectile.class, scan,
                    p -> p.m_6084_() && (p.m_19749_() == null || !p.m_19749_().m_20148_().equals(caster.m_20148_())));

            for (Projectile proj : projectiles) {
                for (Vec3 c : crystals) {
                    if (proj.m_20182_().m_82554_(c) <= 1.35) {
                        proj.m_146870_();
                        // FX puff
                        level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.5f, 1.9f);
                        level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_144245_, SoundSource.PLAYERS, 1.8f, 1.5f);
                        level.m_5594_(null, BlockPos.m_274446_(c), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 2.0f);
                        for (int k = 0; k < 16; k++) {
                            double vx = (level.f_46441_.m_188500_() - 0.5) * 0.4;
                            double vy = (level.f_46441_.m_188500_() - 0.5) * 0.4;
                            double vz = (level.f_46441_.m_188500_() - 0.5) * 0.4;
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(240, 255, 255), 0.55f, 10, 0f), c.f_82479_, c.f_82480_, c.f_82481_, vx, vy, vz));
                            Networking.sendToAll(new ParticleSpawnerPacket(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41980_)), c.f_82479_, c.f_82480_, c.f_82481_, vx * 1.2, vy * 1.2, vz * 1.2));
                        }
                        // small burst ring
                        for (int i = 0; i < 12; i++) {
                            double a = i * Math.PI * 2 / 12;
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(Color.WHITE, 0.4f, 6, 0f),
                                    c.f_82479_ + Math.cos(a) * 0.5, c.f_82480_, c.f_82481_ + Math.sin(a) * 0.5, Math.cos(a) * 0.1, 0, Math.sin(a) * 0.1));
                        }
                        // one burst per projectile, at the first crystal in range
                        break;
                    }
                }
            }

            // tick down hit cooldowns
            Iterator<Map.Entry<UUID, Integer>> cdIter = hitCooldowns.entrySet().iterator();
            while (cdIter.hasNext()) {
                Map.Entry<UUID, Integer> entry = cdIter.next();
                // Decrements happen before hit detection. A target stored with 9 reaches 0 nine
                // ticks later, is removed, and can be hit again that same tick.
                int rem = entry.getValue() - 1;
                if (rem <= 0) {
                    cdIter.remove();
                    continue;
                }
                entry.setValue(rem);
            }

            // hit detection
            DamageContext.DamageResult res = context != null ? context.resolve() : new DamageContext.DamageResult(3f, false);
            for (Vec3 c : crystals) {
                AABB scanHit = new AABB(c, c).m_82400_(0.85);
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, scanHit,
                        e -> e != caster && !e.m_7307_(caster) && e.m_6084_());
                for (LivingEntity t : targets) {
                    if (!hitCooldowns.containsKey(t.m_20148_())) {
                        hitCooldowns.put(t.m_20148_(), 9);
                        t.m_146917_(60);
                        ElementHandler.addElement(caster, t, Element.CRYO, res.damage(), 60, true, res.isCrit());
                        level.m_5594_(null, t.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.3f, 1.7f);
                        level.m_5594_(null, t.m_20183_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.2f, 1.9f);
                        // gentle outward push
                        Vec3 away = t.m_20182_().m_82546_(center).m_82541_();
                        // Horizontal push of 0.45 along the direction away from the orbit centre,
                        // with a fixed 0.22 lift. It is added to the current velocity, not
                        // replacing it.
                        Vec3 impulse = new Vec3(away.f_82479_ * 0.45, 0.22, away.f_82481_ * 0.45);
                        t.m_20256_(t.m_20184_().m_82549_(impulse));
                        if (t instanceof ServerPlayer sp) {
                            // Player targets are also sent their new velocity directly.
                            Networking.sendToClient(sp, new EntityVelocityPacket(t.m_20184_().f_82479_, t.m_20184_().f_82480_, t.m_20184_().f_82481_));
                        }
                        for (int pp = 0; pp < 12; pp++) {
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(180, 245, 255), 0.48f, 12, 0f),
                                    c.f_82479_, c.f_82480_, c.f_82481_,
                                    (level.f_46441_.m_188500_() - 0.5) * 0.25, 0.12, (level.f_46441_.m_188500_() - 0.5) * 0.25));
                        }
                    }
                }
            }
        }

        @Override
        public void onRemove() {
            Player caster = getPlayer();
            // The burst is only played when a caster is present. The cooldown map is cleared
            // either way.
            if (caster != null && !level.f_46443_) {
                Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_144242_, SoundSource.PLAYERS, 1.6f, 1.3f);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.4f, 1.9f);
                level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.2f, 1.5f);
                // appearance-style breaking burst
                int total = 10 * crystalCount;
                for (int i = 0; i < total; i++) {
                    double angle = i * Math.PI * 2 / total;
                    double speed = 0.28 + level.f_46441_.m_188500_() * 0.22;
                    double vx = Math.cos(angle) * speed, vz = Math.sin(angle) * speed, vy = 0.05 + level.f_46441_.m_188500_() * 0.18;
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(210, 250, 255), 0.6f, 16, 0f), center.f_82479_, center.f_82480_, center.f_82481_, vx, vy, vz));
                    Networking.sendToAll(new ParticleSpawnerPacket(new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41980_)), center.f_82479_, center.f_82480_, center.f_82481_, vx * 1.3, vy * 1.2, vz * 1.3));
                    if (i % 2 == 0) {
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowSmokeParticleData(new Color(190,240,255).getRGB(), 0.55f, 20, 0.02f, 2.6f, false, true, false),
                                center.f_82479_, center.f_82480_, center.f_82481_, vx * 0.7, 0.08, vz * 0.7));
                    }
                }
            }
            hitCooldowns.clear();
        }
    }

    /**
     * A frost wave expands along a fixed horizontal direction within a ±32° cone. Each target it
     * reaches is caught at most once for lockDuration ticks, and shackles are spawned on it.
     */
    public static class FrostConeSpell extends ActiveSpell {
        private final float maxReach;
        private final int lockDuration;
        private final Vec3 direction;
        private final Set<UUID> caughtTargets = new HashSet<>();

        private final double coneHalfAngle = Math.toRadians(32);

        public FrostConeSpell(String spellId, Level level, Vec3 pos, Player owner,
                              DamageContext ctx, int maxAge, float reach, int lockDuration, Vec3 direction) {
            super(spellId, level, pos, owner, null, ctx, maxAge);
            this.maxReach = reach;
            this.lockDuration = lockDuration;
            // The vertical part is dropped, so the cone spreads over the horizontal plane whatever
            // the cast pitch.
            this.direction = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        }

        @Override
        public void tick() {
            super.tick();
            Player caster = getPlayer();
            if (caster == null || !caster.m_6084_()) { age = maxAge; return; }

            Vec3 origin = caster.m_20182_();
            // Direction rotated 90° in the horizontal plane. It is used to measure sideways
            // offset.
            Vec3 right = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();

            // Reach grows linearly with age. With maxAge 20, reach 10 and age 5, currentReach is
            // 2.5 and previousReach is 2.0. The floors of 1 and 0.5 apply to the first ticks.
            float progress = (float) age / maxAge;
            double currentReach = Math.max(1, progress * maxReach);
            double previousReach = Math.max(0.5, ((double) (age - 1) / maxAge) * maxReach);

            if (!level.f_46443_) {
                if (age == 1) {
                    level.m_5594_(null, BlockPos.m_274446_(origin), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.8f, 1.5f);
                    level.m_5594_(null, BlockPos.m_274446_(origin), SoundEvents.f_144201_, SoundSource.PLAYERS, 2.0f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(origin), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 1.8f);
                }
                if (age % 3 == 0) {
                    Vec3 tip = origin.m_82549_(direction.m_82490_(currentReach));
                    level.m_5594_(null, BlockPos.m_274446_(tip), SoundEvents.f_12474_, SoundSource.PLAYERS, 1.2f, 1.2f);
                }

                // wave arc particles + ground frost
                int arcSteps = (int) (currentReach * 3.5);
                for (int i = 0; i <= arcSteps; i++) {
                    double t = (double) i / arcSteps;
                    // Sweeps from -32° to +32° across the cone.
                    double ang = -coneHalfAngle + t * (2 * coneHalfAngle);
                    double wobble = (level.f_46441_.m_188500_() - 0.5) * 0.3;
                    double dist = currentReach + wobble;
                    Vec3 dirMix = direction.m_82490_(Math.cos(ang)).m_82549_(right.m_82490_(Math.sin(ang))).m_82541_();
                    Vec3 pt = origin.m_82549_(dirMix.m_82490_(dist));
                    // Particles are snapped to the ground found near each arc point.
                    double groundY = findGroundY(level, pt);

                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(180, 240, 255), 0.42f, 14, 0f),
                            pt.f_82479_, groundY + 0.08, pt.f_82481_,
                            dirMix.f_82479_ * 0.04, 0.015, dirMix.f_82481_ * 0.04));

                    if (i % 2 == 0) {
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowSmokeParticleData(new Color(190, 245, 255).getRGB(), 0.52f, 28, 0.0f, 3.2f, 0.99f, false, true, true),
                                pt.f_82479_, groundY + 0.1, pt.f_82481_, dirMix.f_82479_ * 0.02, 0.005, dirMix.f_82481_ * 0.02));
                    }
                    if (level.f_46441_.m_188501_() < 0.25f) {
                        // occasional chunks
                        Networking.sendToAll(new ParticleSpawnerPacket(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                                pt.f_82479_, groundY + 0.1, pt.f_82481_, (level.f_46441_.m_188500_() - 0.5) * 0.08, 0.08, (level.f_46441_.m_188500_() - 0.5) * 0.08));
                    }
                }

                // Broad search box: reach + 1.5 sideways and forwards, and 3 vertically. The
                // precise cone test follows.
                AABB range = caster.m_20191_().m_82377_(currentReach + 1.5, 3.0, currentReach + 1.5);
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, range,
                        e -> e != caster && !e.m_7307_(caster) && e.m_6084_());

                // Resolved once per tick for all targets. Without a context, the damage is 4 and
                // never crits.
                DamageContext.DamageResult res = context != null ? context.resolve() : new DamageContext.DamageResult(4f, false);
                for (LivingEntity target : targets) {
                    // Each target is caught only once for the whole spell.
                    if (caughtTargets.contains(target.m_20148_())) continue;
                    Vec3 toTarget = target.m_20182_().m_82546_(origin);
                    double along = toTarget.m_82526_(direction);
                    // Only the wave front counts. The band from previousReach - 0.5 to
                    // currentReach + 1.0 overlaps the previous tick's band, so a target between
                    // two fronts is not skipped.
                    if (along < previousReach - 0.5 || along > currentReach + 1.0) continue;

                    double lateral = Math.abs(toTarget.m_82526_(right));
                    // The cone is widened by 0.12 rad plus 0.6 of slack. At along = 3, the allowed
                    // sideways distance is tan(0.6785) * 3 + 0.6, which is about 3.02.
                    double allowable = Math.tan(coneHalfAngle + 0.12) * along + 0.6;
                    if (lateral > allowable) continue;

                    // lock
                    caughtTargets.add(target.m_20148_());
                    target.m_146917_(lockDuration);
                    // Duration matches lockDuration. The amplifier is 254.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, lockDuration, 254, true, false));
                    ElementHandler.addElement(caster, target, Element.CRYO, res.damage(), lockDuration, true, res.isCrit());

                    // shackles
                    FrostShackles shackles = new FrostShackles(EntityRegistry.FROST_SHACKLES.get(), level);
                    shackles.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                    shackles.m_5602_(caster);
                    shackles.setEntity(target.m_19879_());
                    shackles.setLifeTime(lockDuration);
                    // Shackles deal a quarter of the resolved damage, so 4 becomes 1.
                    shackles.setDamage(res.damage() * 0.25f);
                    shackles.context = context;
                    level.m_7967_(shackles);
                }
            }
        }

        /**
         * Scans from 2 blocks above down to 3 below. The highest qualifying block wins and its top
         * face is returned. If none qualifies, the point's own y is kept.
         */
        private double findGroundY(Level level, Vec3 point) {
            BlockPos base = BlockPos.m_274446_(point);
            for (int y = 2; y >= -3; y--) {
                BlockPos p = base.m_6630_(y);
                if (!level.m_8055_(p).m_60795_() && level.m_8055_(p).m_280296_()) {
                    return p.m_123342_() + 1.0;
                }
            }
            return point.f_82480_;
        }

        @Override
        public void onRemove() { caughtTargets.clear(); }
    }


}
