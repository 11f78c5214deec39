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

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellManager {

    /**
     * An ice monolith falls for fallDuration ticks, then shatters once at pos. The shatter
     * freezes, damages and knocks back living entities within hitRadius, and leaves a shockwave
     * and frost mist behind.
     */
    public static class AbsoluteZeroSpell extends ActiveSpell {

        private final float hitRadius;
        private final int   freezeTicks;
        private final int   fallDuration = 18;
        private boolean     shattered = false;

        public AbsoluteZeroSpell(String spellId, Level level, Vec3 pos,
                                  Player owner, DamageContext context, int maxAge,
                                  float hitRadius, int freezeTicks) {
            super(spellId, level, pos, owner, null, context, maxAge);
            this.hitRadius  = hitRadius;
            this.freezeTicks = freezeTicks;
        }

        @Override
        public void tick() {
            super.tick();

            Player player = getPlayer();
            // Losing the owner ends the spell at once by jumping age to maxAge.
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // ── Fase 1: caduta del monolite di ghiaccio ───────────────────────
            if (age <= fallDuration) {
                float fallProgress = age / (float) fallDuration;
                // Height offset falls from 24 at age 0 to 0 at age 18 on an eased curve; at age 9
                // it is 24 * (1 - 0.5^2.2), about 18.8 blocks.
                double currentY = pos.f_82480_ + 24.0 * (1.0 - Math.pow(fallProgress, 2.2));
                // The monolith's centre sits 3.5 above the falling height, so its bottom tip
                // (halfHeight 4.2) ends 0.7 below pos.
                Vec3 monolithCenter = new Vec3(pos.f_82479_, currentY + 3.5, pos.f_82481_);

                if (age == 1) {
                    if (level.f_46443_) {
                        SpellManager.playFadingSound(SoundEvents.f_11886_, SoundSource.PLAYERS, pos, 2.0f, 0.5f, 22, 10);
                    }
                    else {
                        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11738_, SoundSource.PLAYERS, 2.0f, 0.5f);
                        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144205_, SoundSource.PLAYERS, 2.0f, 1.4f);
                        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144201_, SoundSource.PLAYERS, 2.0f, 0.6f);

                    }
                }

                if (!level.f_46443_) {

                    // Two creaks during the fall, about a third and two thirds of the way down.
                    if (age == 6 || age == 12) {
                        level.m_5594_(null, BlockPos.m_274446_(monolithCenter), SoundEvents.f_12230_, SoundSource.PLAYERS, 1.5f, 0.7f);
                    }

                    // ring preview / impatto ampio
                    int ringSteps = 32;
                    for (int r = 0; r < ringSteps; r++) {
                        double angle = r * Math.PI * 2.0 / ringSteps;
                        // The ring grows to full hitRadius by age 8 and then stays at that size
                        // until the fall ends.
                        double ringR = hitRadius * Math.min(1.0, age / 8.0);
                        double rx = pos.f_82479_ + Math.cos(angle) * ringR;
                        double rz = pos.f_82481_ + Math.sin(angle) * ringR;

                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(180, 240, 255), 0.35f, 8, 0f),
                                rx, pos.f_82480_ + 0.1, rz, 0, 0.02, 0
                        ));

                        // Every fourth ring point adds a second particle, 8 out of 32.
                        if (r % 4 == 0) {
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                ParticleTypes.f_175821_, rx, pos.f_82480_ + 0.1, rz, 0, 0.05, 0
                            ));
                        }
                    }

                    // monolite: bordi netti di ghiaccio + core interno frammentato
                    int facets = 8;
                    double waistRadius = 2.4;
                    double halfHeight = 4.2;
                    Vec3 topVertex = monolithCenter.m_82520_(0, halfHeight, 0);
                    Vec3 bottomVertex = monolithCenter.m_82520_(0, -halfHeight, 0);
                    List<Vec3> waistVertices = new ArrayList<>();
                    for (int f = 0; f < facets; f++) {
                        double fAngle = f * Math.PI * 2.0 / facets;
                        waistVertices.add(monolithCenter.m_82520_(Math.cos(fAngle) * waistRadius, 0, Math.sin(fAngle) * waistRadius));
                    }

                    int edgeSteps = 10;
                    for (int f = 0; f < facets; f++) {
                        Vec3 currentW = waistVertices.get(f);
                        // The modulo closes the waist loop back to vertex 0.
                        Vec3 nextW = waistVertices.get((f + 1) % facets);
                        // s runs to edgeSteps inclusive, giving 11 points per edge. With 3 edges
                        // for each of 8 facets, that is 264 packets per tick during the fall.
                        for (int s = 0; s <= edgeSteps; s++) {
                            double st = s / (double) edgeSteps;
                            Vec3 topEdge = topVertex.m_165921_(currentW, st);
                            Vec3 botEdge = bottomVertex.m_165921_(currentW, st);
                            Vec3 waistEdge = currentW.m_165921_(nextW, st);

                            Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(210, 250, 255), 0.65f, 6, 0f),
                                topEdge.f_82479_, topEdge.f_82480_, topEdge.f_82481_, 0, 0.01, 0
                            ));
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(140, 215, 255), 0.6f, 6, 0f),
                                botEdge.f_82479_, botEdge.f_82480_, botEdge.f_82481_, 0, 0.01, 0
                            ));
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(180, 235, 255), 0.55f, 6, 0f),
                                waistEdge.f_82479_, waistEdge.f_82480_, waistEdge.f_82481_, 0, 0.01, 0
                            ));
                        }
                    }

                    for (int core = 0; core < 12; core++) {
                        double cx = monolithCenter.f_82479_ + (level.f_46441_.m_188500_() - 0.5) * 2.2;
                        double cy = monolithCenter.f_82480_ + (level.f_46441_.m_188500_() - 0.5) * 6.0;
                        double cz = monolithCenter.f_82481_ + (level.f_46441_.m_188500_() - 0.5) * 2.2;

                        Networking.sendToAll(new ParticleSpawnerPacket(
                            new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50354_.m_49966_()),
                            cx, cy, cz, 0, 0.1, 0
                        ));

                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowSmokeParticleData(
                                        new Color(160, 230, 255).getRGB(),
                                        0.65f,
                                        18,
                                        0.02f,
                                        2.8f,
                                        false,
                                        true,
                                        false
                                ),
                                cx, cy, cz,
                                (level.f_46441_.m_188500_() - 0.5) * 0.04,
                                0.15,
                                (level.f_46441_.m_188500_() - 0.5) * 0.04
                        ));
                    }
                }
            }

            // Runs once, on the tick where age reaches fallDuration, so the last fall frame and
            // the impact share a tick. The flag is set on both sides, but only the server does the
            // impact work.
            if (!shattered && age >= fallDuration) {
                shattered = true;

                if (!level.f_46443_) {

                    // stop the falling sound for nearby players
                    for (ServerPlayer sp : level.m_45976_(ServerPlayer.class, new AABB(pos, pos).m_82400_(48.0))) {
                        // Cuts off the sound the server started at age 1 for every player within
                        // 48 blocks, so it does not keep playing after the impact.
                        sp.f_8906_.m_9829_(new ClientboundStopSoundPacket(SoundEvents.f_11738_.m_11660_(), SoundSource.PLAYERS));
                    }

                    // --- Impatto: freeze + knockback + danni ─────────────────────────
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.2f, 0.5f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144242_, SoundSource.PLAYERS, 2.0f, 0.5f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144200_, SoundSource.PLAYERS, 2.0f, 0.5f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144205_, SoundSource.PLAYERS, 2.0f, 1.2f);

                    ScreenShakeEntity.summonShake(level, pos, 24.0F, 0.05f, 30, 60);

                    BeamData outerBeam = new BeamData(
                            pos.m_82520_(0, -0.5, 0),
                            pos.m_82520_(0, 20.0, 0),
                            new Color(240, 255, 255),
                            new Color(110, 205, 255),
                            3.2f,
                            28,
                            BeamData.BeamStyle.CROSS_LATERAL,
                            1.0f,
                            0.0f
                    );
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(pos))), new VFXSpawnPacket(outerBeam));

                    BeamData coreBeam = new BeamData(
                            pos.m_82520_(0, -0.5, 0),
                            pos.m_82520_(0, 24.0, 0),
                            Color.WHITE,
                            new Color(170, 235, 255),
                            1.4f,
                            22,
                            BeamData.BeamStyle.CROSS_LATERAL,
                            1.0f,
                            0.0f
                    );
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(pos))), new VFXSpawnPacket(coreBeam));

                    int shardRays = 80;
                    for (int i = 0; i < shardRays; i++) {
                        double angle = i * Math.PI * 2.0 / shardRays;
                        // Outward speed is 0.5 to 1.3 per ray. Block shards take 80% of it
                        // horizontally and 120% vertically; the smoke on every other ray takes
                        // 60%.
                        double speed = 0.50 + level.f_46441_.m_188500_() * 0.80;
                        double vx = Math.cos(angle) * speed;
                        double vz = Math.sin(angle) * speed;
                        double vy = 0.08 + level.f_46441_.m_188500_() * 0.35;

                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(210, 250, 255), 0.85f, 26, 0f),
                                pos.f_82479_, pos.f_82480_ + 0.4, pos.f_82481_,
                                vx, vy, vz
                        ));

                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50568_.m_49966_()),
                                pos.f_82479_, pos.f_82480_ + 0.5, pos.f_82481_,
                                vx * 0.8, vy * 1.2, vz * 0.8
                        ));

                        if (i % 2 == 0) {
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                    new GlowSmokeParticleData(
                                            new Color(180, 240, 255).getRGB(),
                                            0.9f,
                                            32,
                                            0.03f,
                                            2.8f,
                                            false,
                                            true,
                                            false
                                    ),
                                    pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_,
                                    vx * 0.6, 0.10, vz * 0.6
                            ));
                        }
                    }

                    AABB freezeBox = new AABB(pos, pos).m_82377_(hitRadius, 6.0, hitRadius);
                    List<LivingEntity> targets = level.m_6443_(LivingEntity.class, freezeBox,
                            e -> e != player && !e.m_7307_(player) && e.m_6084_());
                    // Resolved once, so every target in this blast gets the same damage and crit
                    // result.
                    DamageContext.DamageResult damageResult = context.resolve();

                    for (LivingEntity target : targets) {
                        if (target.m_20148_().equals(player.m_20148_())) continue;
                        // The query box is square and ±6 high; this distance check then limits
                        // hits to a sphere of hitRadius around pos. A target inside the box
                        // corners gets nothing.
                        if (target.m_20182_().m_82554_(pos) <= hitRadius) {
                            target.m_146917_(freezeTicks);
                            target.m_7292_(new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    freezeTicks, 254, true, false));
                            ElementHandler.addElement(
                                    player, target, Element.CRYO,
                                    damageResult.damage(), freezeTicks, true, damageResult.isCrit());

                            // Pushes away from the impact point at 0.35 blocks per tick plus a
                            // fixed 0.25 lift, whatever the distance.
                            Vec3 knockback = target.m_20182_().m_82546_(pos).m_82541_().m_82490_(0.35).m_82520_(0.0, 0.25, 0.0);
                            target.m_20256_(knockback);

                            // Se il bersaglio è un ServerPlayer, invia pacchetto di velocità
                            if (target instanceof ServerPlayer sp) {
                                Networking.sendToClient(sp, new EntityVelocityPacket(knockback.f_82479_, knockback.f_82480_, knockback.f_82481_));
                            }
                        }
                    }

                    // The radius is cut to an int (5.9 becomes 5) and the shockwave deals a
                    // quarter of the resolved damage.
                    ShockwaveEntity shockwave = new ShockwaveEntity(level, pos, player, (int) hitRadius, damageResult.damage() / 4.0F);
                    level.m_7967_(shockwave);
                }
            }

            // lingering frost mist over the impact area after the shatter
            if (shattered && age < maxAge && !level.f_46443_ && age % 3 == 0) {
                for (int m = 0; m < 6; m++) {
                    // The radius is uniform rather than area-weighted, so mist gathers toward the
                    // centre.
                    double r = level.f_46441_.m_188500_() * hitRadius;
                    double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
                    double mx = pos.f_82479_ + Math.cos(angle) * r;
                    double mz = pos.f_82481_ + Math.sin(angle) * r;

                    Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowSmokeParticleData(
                                    new Color(200, 245, 255).getRGB(),
                                    0.55f,
                                    20,
                                    0.02f,
                                    2.6f,
                                    false,
                                    true,
                                    false
                            ),
                            mx, pos.f_82480_ + 0.1, mz,
                            0, 0.025, 0
                    ));

                    Networking.sendToAll(new ParticleSpawnerPacket(
                            ParticleTypes.f_175821_, mx, pos.f_82480_ + 0.2, mz, 0, 0.04, 0
                    ));
                }
            }
        }
    }
}
