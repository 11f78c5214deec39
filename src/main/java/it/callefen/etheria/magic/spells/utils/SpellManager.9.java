package it.callefen.etheria.magic.spells.utils;

import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.EtheriaParticles;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SpellManager {

    public static class OceanMaelstromSpell extends ActiveSpell {

        private final float vortexRadius;
        private final float healPower;
        private boolean geyserTriggered = false;

        public OceanMaelstromSpell(String spellId, Level level, Vec3 pos, Player owner, DamageContext context, int maxAge, float vortexRadius, float healPower) {
            super(spellId, level, pos, owner, null, context, maxAge);
            this.vortexRadius = vortexRadius;
            this.healPower = healPower;
        }


        @Override
        public void tick() {
            super.tick();
            Player player = getPlayer();
            // With no owner, or when player.m_6084_() is false, age jumps to maxAge and nothing
            // else runs this tick.
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // Re-grounded from pos every tick, so the centre follows terrain changes under the
            // spell.
            Vec3 center = findGround(level, pos);


            // Start sounds play once, at age 1. When level.f_46443_ is set, a fading sound lasting
            // maxAge ticks plays instead of the one-shot sounds.
            if (age == 1) {
                if (level.f_46443_) {
                    playFadingSound(SoundEvents.f_11767_, SoundSource.PLAYERS, center, 2.0f, 1.2f, maxAge, 20);
                } else {
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11767_, SoundSource.PLAYERS, 2.0f, 1.2f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0f, 0.7f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12537_, SoundSource.PLAYERS, 2.0f, 0.8f);
                }
            }


            // Vortex phase: pulls and spins enemies, heals the caster periodically
            if (age < maxAge - 14) {
                // The vortex runs while age < maxAge - 14, and the geyser takes over from there.
                // With maxAge 100, the vortex covers ages up to 85 and the geyser fires at 86.
                EtheriaParticles.send(level, center, "drawOceanMaelstrom", center, (double) vortexRadius, age);

                if (!level.f_46443_) {
                    if (age % 14 == 0) {
                        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.4f, 0.8f);
                        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11775_, SoundSource.PLAYERS, 1.6f, 1.1f);
                    }

                    // The box reaches r + 1.5 sideways, but only targets within r + 0.8 of flat
                    // distance are pulled. The box only bounds the query.
                    AABB suctionBox = new AABB(center, center).m_82377_(vortexRadius + 1.5, 4.5, vortexRadius + 1.5);
                    List<LivingEntity> targets = level.m_6443_(LivingEntity.class, suctionBox,
                            e -> e != player && !e.m_7307_(player) && e.m_6084_());

                    // Resolved once per tick and shared by every target that tick, so they all get
                    // the same crit result. Without a context, 6 non-crit damage is used.
                    DamageContext.DamageResult damageResult = context == null ? 
                            new DamageContext.DamageResult(6f, false) : context.resolve();

                    for (LivingEntity target : targets) {
                        Vec3 toCenter = center.m_82546_(target.m_20182_());
                        // Uses only the first and third components, so height differences inside
                        // the 4.5-tall box don't weaken the pull.
                        double flatDist = Math.sqrt(toCenter.f_82479_ * toCenter.f_82479_ + toCenter.f_82481_ * toCenter.f_82481_);

                        if (flatDist <= vortexRadius + 0.8) {
                            // normalizedDist is 0 at the centre and 1 on the radius. The ring
                            // reaches r + 0.8, so it can go above 1. With r = 4: at the centre
                            // inForce is 0.26 and spinForce 0.73; at 4 blocks, 0.56 and 0.35; at
                            // 4.8 blocks, 0.62 and 0.274. The pull grows outward while the spin
                            // grows inward.
                            double normalizedDist = flatDist / vortexRadius;
                            double inForce =  0.26 + (normalizedDist * 0.30);
                            double spinForce = 0.35 + ((1.0 - normalizedDist) * 0.38);

                            Vec3 inPull = new Vec3(toCenter.f_82479_, 0, toCenter.f_82481_).m_82541_().m_82490_(inForce);
                            Vec3 spinTangent = new Vec3(-toCenter.f_82481_, 0, toCenter.f_82479_).m_82541_().m_82490_(spinForce);

                            double verticalLift = 0.01;

                            // Keeping 55% of the current motion each tick lets the pull and spin
                            // dominate; the small lift is added last.
                            Vec3 finalMotion = target.m_20184_()
                                    .m_82490_(0.55)
                                    .m_82549_(inPull)
                                    .m_82549_(spinTangent)
                                    .m_82520_(0, verticalLift, 0);

                            target.m_20256_(finalMotion);
                            if (target instanceof ServerPlayer sp)
                                Networking.sendToClient(sp, new EntityVelocityPacket(finalMotion.f_82479_, finalMotion.f_82480_, finalMotion.f_82481_));

                            if (age % 8 == 0) {
                                // Every 8th tick, each target in the ring takes 24% of the
                                // resolved damage; the default 6 gives 1.44 per pulse.
                                float tickDamage = damageResult.damage() * 0.24f;
                                ElementHandler.addElement(player, target, Element.HYDRO, tickDamage, 40, false, damageResult.isCrit());
                            }
                        }
                    }

                    // Heals healPower every 18 ticks of the vortex, whether or not any target is
                    // caught.
                    if (age % 18 == 0) {
                        player.m_5634_(healPower);
                        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.5f, 1.8f);
                        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.2f, 1.8f);

                        EtheriaParticles.send(level, center, "drawMaelstromHealStream", center.m_82520_(0, 0.6, 0), player.m_146892_());
                    }
                }
            }


            // Final geyser burst, triggered once near the end of the spell
            if (!geyserTriggered && age >= maxAge - 14) {
                // The geyser condition stays true on every remaining tick. This flag keeps the
                // burst, the launch and the heal to a single time. When level.f_46443_ is set,
                // only the flag changes.
                geyserTriggered = true;
                if (!level.f_46443_) {
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 2f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.2f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12519_, SoundSource.PLAYERS, 2f, 1.1f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11824_, SoundSource.PLAYERS, 1.8f, 1.5f);

                    ScreenShakeEntity.summonShake(level, center, 18f, 0.05f, 24, 45);

                    // Both beams start 0.6 below the centre. The core reaches 30 up, 4 higher than
                    // the outer beam's 26.
                    BeamData outerBeam = new BeamData(
                            center.m_82520_(0, -0.6, 0), center.m_82520_(0, 26.0, 0),
                            new Color(25, 95, 195), new Color(195, 240, 255),
                            4.2f, 28, BeamData.BeamStyle.CROSS_LATERAL, 1f, 0f
                    );
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(center))), new VFXSpawnPacket(outerBeam));

                    BeamData coreBeam = new BeamData(
                            center.m_82520_(0, -0.6, 0), center.m_82520_(0, 30.0, 0),
                            Color.WHITE, new Color(160, 230, 255),
                            1.8f, 24, BeamData.BeamStyle.CROSS_LATERAL, 1f, 0f
                    );
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(center))), new VFXSpawnPacket(coreBeam));

                    EtheriaParticles.send(level, center, "drawMaelstromGeyser", center, (double) vortexRadius);

                    // The box is square, so victims in its corners, beyond r + 0.5 in flat
                    // distance, are also hit.
                    AABB burstBox = new AABB(center, center).m_82377_(vortexRadius + 0.5, 6.0, vortexRadius + 0.5);
                    List<LivingEntity> victims = level.m_6443_(LivingEntity.class, burstBox, e -> e != player && !e.m_7307_(player) && e.m_6084_());

                    // Resolved once for the whole burst. Each victim takes 95% of it, which is 5.7
                    // with the default 6.
                    DamageContext.DamageResult damageResult = context == null ? new DamageContext.DamageResult(6f, false) : context.resolve();
                    
                    float finalBurstDamage = damageResult.damage() * 0.95f;

                    for (LivingEntity victim : victims) {
                        ElementHandler.addElement(player, victim, Element.HYDRO, finalBurstDamage, 80, true, damageResult.isCrit());
                        // The upward 1.15 is added to the current motion rather than replacing it,
                        // so leftover vortex motion carries into the launch.
                        Vec3 geyserLaunch = new Vec3(0.0, 1.15, 0.0); 
                        victim.m_20256_(victim.m_20184_().m_82549_(geyserLaunch));
                        if (victim instanceof ServerPlayer sp) {
                            Networking.sendToClient(sp, new it.callefen.etheria.network.packets.EntityVelocityPacket(victim.m_20184_().f_82479_, victim.m_20184_().f_82480_, victim.m_20184_().f_82481_));
                        }
                    }
                    // The caster gets 1.5 × healPower once at the burst, even with no victims.
                    player.m_5634_(healPower * 1.5f);
                }
            }
        }

        // Searches from a few blocks above down to below the target for a solid surface to stand on
        private Vec3 findGround(Level lvl, Vec3 targetPos) {
            BlockPos base = BlockPos.m_274446_(targetPos);
            // Scans from 3 above to 8 below, top first. The highest qualifying block in that
            // 12-block column wins, and the result sits on its top face. If none qualifies,
            // targetPos is returned as is.
            for (int dy = 3; dy >= -8; dy--) {
                BlockPos check = base.m_6630_(dy);
                if (!lvl.m_8055_(check).m_60795_() && lvl.m_8055_(check).m_280296_())
                    return new Vec3(targetPos.f_82479_, check.m_123342_() + 1.0, targetPos.f_82481_);
            }
            return targetPos;
        }

        @Override
        public void onRemove() {}
    }


    /**
     * A straight projectile moving by velocity each tick. It ends on the first block hit or after
     * three entity hits.
     */
    public static class AquaScalpelSpell extends ActiveSpell {

        private Vec3 currentPos;
        private final Vec3 velocity;
        private final Set<UUID> hitTargets = new HashSet<>();
        private int pierceLeft = 3;

        public AquaScalpelSpell(String spellId, Level level, Vec3 pos, Player owner, DamageContext context, int maxAge, Vec3 velocity) {
            super(spellId, level, pos, owner, null, context, maxAge);
            this.currentPos = pos;
            this.velocity = velocity;
        }


        @Override
        public void tick() {
            super.tick();
            Player player = getPlayer();
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            Vec3 nextPos = currentPos.m_82549_(velocity);


            // Blocks are tested before entities, so a segment that ends in a wall deals no damage,
            // even to an enemy standing in front of it. Fluids are ignored.
            BlockHitResult blockHit = level.m_45547_(new ClipContext(currentPos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                BlockPos hitBlockPos = blockHit.m_82425_();
                if (!level.f_46443_) {
                    level.m_5594_(null, hitBlockPos, SoundEvents.f_12278_, SoundSource.PLAYERS, 1.4f, 1.9f);
                    for (int i = 0; i < 14; i++)
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(200, 245, 255), 0.45f, 8, 0f), blockHit.m_82450_().f_82479_, blockHit.m_82450_().f_82480_ + 0.1, blockHit.m_82450_().f_82481_, (level.f_46441_.m_188500_() - 0.5) * 0.25, level.f_46441_.m_188500_() * 0.2, (level.f_46441_.m_188500_() - 0.5) * 0.2));
                }
                // Ending here also skips the position update at the end of tick.
                age = maxAge;
                return;
            }


            // Hits and effects run only when level.f_46443_ is false; otherwise the projectile
            // just advances.
            if (!level.f_46443_) {
                AABB sliceBox = new AABB(currentPos, nextPos).m_82400_(0.45);
                // hitTargets limits each entity to one hit over the projectile's whole life.
                List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, sliceBox, e -> !hitTargets.contains(e.m_20148_()) && e != player && !e.m_7307_(player) && e.m_6084_());

                // Without a context, 7 non-crit damage is used, resolved once per tick for all
                // enemies.
                DamageContext.DamageResult damageResult = context == null ? new DamageContext.DamageResult(7f, false) : context.resolve();

                for (LivingEntity enemy : enemies) {
                    hitTargets.add(enemy.m_20148_());
                    ElementHandler.addElement(player, enemy, Element.HYDRO, damageResult.damage(), 80, true, damageResult.isCrit());


                    if (SkillsUtils.isSkillActive(player, "hydromancer")){
                        float pushBlocks = SkillsUtils.getAnInt(player, "hydromancer");
                        if (pushBlocks > 0f) {
                            // The push follows only the flat part of the flight direction; a
                            // purely vertical velocity gets none. Strength is 0.35 + 0.25 per
                            // point (2 points give 0.85), plus 0.22 upward.
                            Vec3 pushDir = new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_);
                            if (pushDir.m_82556_() > 0.0) {
                                pushDir = pushDir.m_82541_();
                                double pushStrength = 0.35 + (pushBlocks * 0.25);

                                Vec3 newMotion = enemy.m_20184_().m_82520_(pushDir.f_82479_ * pushStrength, 0.22, pushDir.f_82481_ * pushStrength);
                                enemy.m_20256_(newMotion);
                                enemy.f_19812_ = true;
                                if (enemy instanceof ServerPlayer spEnemy)
                                    Networking.sendToClient(spEnemy, new EntityVelocityPacket(newMotion.f_82479_, newMotion.f_82480_, newMotion.f_82481_));
                            }
                        }
                    }

                    // pierceLeft counts enemies, not ticks. The third hit ends the spell, and the
                    // break drops any other enemies caught in the same tick.
                    pierceLeft--;
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.5f, 1.9f);
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.3f, 2.0f);

                    for (int p = 0; p < 10; p++)
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(220, 250, 255), 0.5f, 8, 0f), enemy.m_20185_(), enemy.m_20186_() + enemy.m_20206_() * 0.5, enemy.m_20189_(), (level.f_46441_.m_188500_() - 0.5) * 0.3, 0.1, (level.f_46441_.m_188500_() - 0.5) * 0.3));

                    if (pierceLeft <= 0) { age = maxAge; break; }
                }


                // Draws 11 points from t = 0 to 1 in steps of 0.1. Smoke appears at i = 0, 3, 6
                // and 9, drifting back against the flight at 4% of velocity.
                int steps = 10;
                for (int i = 0; i <= steps; i++) {
                    double t = (double) i / steps;
                    Vec3 pt = currentPos.m_165921_(nextPos, t);
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(210, 245, 255), 0.45f, 6, 0f), pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, 0, 0));
                    if (i % 3 == 0)
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowSmokeParticleData(new Color(190, 240, 255).getRGB(), 0.32f, 10, 0f, 2.6f, false, true, true), pt.f_82479_, pt.f_82480_, pt.f_82481_, -velocity.f_82479_ * 0.04, -velocity.f_82480_ * 0.04, -velocity.f_82481_ * 0.04));
                }
            }

            currentPos = nextPos;
        }


        @Override
        public void onRemove() { hitTargets.clear(); }

    }


    /**
     * A projectile that bounces off blocks and chains between entities. Block bounces and entity
     * hits share one counter, capped at maxBounces = 4.
     */
    public static class MirrorRicochetSpell extends ActiveSpell {

        private Vec3 currentPos;
        private Vec3 velocity;
        private int bounces = 0;
        private final int maxBounces = 4;
        private final Map<UUID, Integer> targetCooldowns = new ConcurrentHashMap<>();

        public MirrorRicochetSpell(String spellId, Level level, Vec3 pos, Player owner, DamageContext context, int maxAge, Vec3 velocity) {
            super(spellId, level, pos, owner, null, context, maxAge);
            this.currentPos = pos;
            this.velocity = velocity;
        }


        @Override
        public void tick() {
            super.tick();
            Player player = getPlayer();
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // Cooldowns count down before any hit check, so a 6 stored on tick T reaches 0 and is
            // removed on tick T+6. The entity is skipped for hits and homing on the five ticks in
            // between. Writing through entry.setValue while iterating is allowed on a
            // ConcurrentHashMap entry view.
            Iterator<Map.Entry<UUID, Integer>> cdIter = targetCooldowns.entrySet().iterator();
            while (cdIter.hasNext()) {
                Map.Entry<UUID, Integer> entry = cdIter.next();
                int rem = entry.getValue() - 1;
                if (rem <= 0) cdIter.remove(); else entry.setValue(rem);
            }

            Vec3 nextPos = currentPos.m_82549_(velocity);
            BlockHitResult blockHit = level.m_45547_(new ClipContext(currentPos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                if (!level.f_46443_) {
                    // Reflect the velocity across the hit face's normal
                    Direction dir = blockHit.m_82434_();
                    Vec3 normal = new Vec3(dir.m_122429_(), dir.m_122430_(), dir.m_122431_());
                    double dot = velocity.m_82526_(normal);
                    // Adds a 2% speed loss on top of the reflection. For v = (0.5, -1, 0) on a
                    // face with normal (0, 1, 0): dot = -1, v becomes (0.5, 1, 0), then (0.49,
                    // 0.98, 0) after scaling.
                    Vec3 reflected = velocity.m_82546_(normal.m_82490_(2.0 * dot)).m_82490_(0.98);

                    // Pushed 0.2 off the surface along the normal so the next trace doesn't start
                    // inside the block.
                    Vec3 bouncePos = blockHit.m_82450_().m_82549_(normal.m_82490_(0.2));
                    bounces++;
                    currentPos = bouncePos;

                    level.m_5594_(null, BlockPos.m_274446_(bouncePos), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.8f, 1.9f);
                    level.m_5594_(null, BlockPos.m_274446_(bouncePos), SoundEvents.f_12277_, SoundSource.PLAYERS, 1.2f, 1.8f);
                    EtheriaParticles.send(level, bouncePos, "drawMirrorBounce", bouncePos, normal);

                    // A target within reach overrides the reflection, and the projectile heads for
                    // its mid-height at unchanged speed.
                    LivingEntity homingTarget = findNearbyTarget(bouncePos);
                    if (homingTarget != null) {
                        Vec3 targetCenter = homingTarget.m_20182_().m_82520_(0, homingTarget.m_20206_() * 0.5, 0);
                        velocity = targetCenter.m_82546_(bouncePos).m_82541_().m_82490_(velocity.m_82553_());
                        BeamData blockRicochetBeam = new BeamData(
                            bouncePos, targetCenter,
                            ElementsUtils.getColorByElement(Element.HYDRO), Color.WHITE,
                            0.7f, 8, BeamData.BeamStyle.CROSS_LATERAL, 1f, 0f
                        );
                        it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(bouncePos))), new VFXSpawnPacket(blockRicochetBeam));
                    } else { velocity = reflected; }


                    // Only block bounces are counted here. The tick returns either way, so a
                    // bounce tick never also moves forward or hits entities.
                    if (bounces >= maxBounces) { age = maxAge; return; }
                }
                return;
            }


            if (!level.f_46443_) {
                AABB hitBox = new AABB(currentPos, nextPos).m_82400_(0.55);
                List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, hitBox, e -> !targetCooldowns.containsKey(e.m_20148_()) && e != player && !e.m_7307_(player) && e.m_6084_());

                DamageContext.DamageResult damageResult = context == null ? new DamageContext.DamageResult(5.5f, false) : context.resolve();

                for (LivingEntity enemy : enemies) {
                    // The 6-tick cooldown stops this entity from being hit again or picked as the
                    // next target right away.
                    targetCooldowns.put(enemy.m_20148_(), 6);
                    bounces++;
                    ElementHandler.addElement(player, enemy, Element.HYDRO, damageResult.damage(), 60, true, damageResult.isCrit());
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, 1.9f);
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_144245_, SoundSource.PLAYERS, 1.6f, 1.8f);

                    // The chain aims from the segment start, not from the enemy. If several
                    // enemies are hit in one tick, the last one's redirect is the one kept.
                    Vec3 startPos = currentPos;
                    LivingEntity nextTarget = findNearbyTarget(enemy.m_20182_());

                    // Redirects only while bounces remain. Otherwise a random deflection keeps the
                    // speed, and reaching the cap ends the spell.
                    if (nextTarget != null && bounces < maxBounces) {
                        Vec3 targetCenter = nextTarget.m_20182_().m_82520_(0, nextTarget.m_20206_() * 0.5, 0);
                        velocity = targetCenter.m_82546_(startPos).m_82541_().m_82490_(velocity.m_82553_());
                        EtheriaParticles.send(level, startPos, "drawMirrorChain", startPos, targetCenter);
                        BeamData ricochetBeam = new BeamData(
                            startPos, targetCenter,
                            ElementsUtils.getColorByElement(Element.HYDRO), Color.WHITE,
                             0.7f, 8, BeamData.BeamStyle.CROSS_LATERAL, 1f, 0f
                        );
                        it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(startPos))), new VFXSpawnPacket(ricochetBeam));
                    } else {
                        // Adds up to ±0.4 on the first and third components and ±0.2 on the
                        // second, then rescales to the old speed.
                        Vec3 randDeflect = new Vec3((level.f_46441_.m_188500_() - 0.5) * 0.8, (level.f_46441_.m_188500_() - 0.5) * 0.4, (level.f_46441_.m_188500_() - 0.5) * 0.8);
                        velocity = velocity.m_82549_(randDeflect).m_82541_().m_82490_(velocity.m_82553_());
                        if (bounces >= maxBounces) { age = maxAge; break; }
                    }
                }

                EtheriaParticles.send(level, currentPos, "drawMirrorDisc", currentPos, velocity, age);
            }

            // A redirected velocity only applies from the next tick; this tick still ends at
            // nextPos.
            currentPos = nextPos;
        }

        private LivingEntity findNearbyTarget(Vec3 searchCenter) {
            Player player = getPlayer();
            // The search box is a cube reaching 12 in each direction, and the nearest entity by
            // squared distance wins. Only the owner and entities on cooldown are skipped, and
            // m_7307_ is not checked here.
            AABB searchBox = new AABB(searchCenter, searchCenter).m_82400_(12.0);
            LivingEntity closest = null;
            double minDistance = Double.MAX_VALUE;
            for (LivingEntity entity : level.m_45976_(LivingEntity.class, searchBox)) {
                if ((player != null && entity.m_20148_().equals(player.m_20148_())) || targetCooldowns.containsKey(entity.m_20148_()) || !entity.m_6084_() || entity.m_5833_()) continue;
                double dist = searchCenter.m_82557_(entity.m_20182_());
                if (dist < minDistance) { minDistance = dist; closest = entity; }
            }
            return closest;
        }


        @Override
        public void onRemove() { targetCooldowns.clear(); }

    }

}
