package it.callefen.etheria.magic.spells.utils;
import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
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
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellManager {
    public static class InfernalLashSpell extends ActiveSpell {

        private final Set<UUID> hitTargets = new HashSet<>();
        private final Vec3 direction;

        private final float reach;
        private final float clapWidth;
        private final int burnTicks;

        private final int collapseTicks = 10;
        private boolean erupted = false;

        public InfernalLashSpell(
                String spellId,
                Level level,
                Vec3 pos,
                Player player,
                DamageContext context,
                int maxAge,
                float reach,
                float clapWidth,
                int burnTicks,
                Vec3 direction
        ) {
            super(spellId, level, pos, player, null, context, maxAge);
            this.reach = reach;
            this.clapWidth = clapWidth;
            this.burnTicks = burnTicks;
            // The vertical component is dropped, so the lash stays level whatever the caster's
            // pitch.
            this.direction = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        }

        @Override
        public void tick() {
            super.tick();

            Player player = getPlayer();
            if (player == null || !player.m_6084_()) {
                // A missing or dead caster ends the spell here, so none of the effects below run
                // without a player.
                age = maxAge;
                return;
            }

            // The blades start 0.2 below this point on y, not at it.
            Vec3 eyePos = player.m_146892_().m_82520_(0.0, -0.2, 0.0);
            // (-z, 0, x) is perpendicular to (x, 0, z), since their dot product is zero. This
            // gives the sideways axis in the horizontal plane that both blades spread along.
            Vec3 rightDir = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_).m_82541_();
            Vec3 upDir = new Vec3(0.0, 1.0, 0.0);

            // Epicentro davanti al giocatore
            Vec3 epicenter = eyePos.m_82549_(direction.m_82490_(reach * 0.6));
            double maxAngle = Math.toRadians(48.0);

            // The closing phase covers ages 1 to collapseTicks inclusive, so on age 10 the last
            // collapse frame and the eruption below both run in the same tick.
            if (age >= 1 && age <= collapseTicks) {
                float progress = age / (float) collapseTicks;

                // L'angolo di apertura si contrae col progredire della chiusura
                double snapProgress = Math.pow(progress, 1.6);
                double baseAngle = maxAngle * (1.0 - snapProgress);

                if (!level.f_46443_) {
                    // Suoni d'apertura al primo tick
                    if (age == 1) {
                        level.m_5594_(null, BlockPos.m_274446_(eyePos), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.6F, 1.1F);
                        level.m_5594_(null, BlockPos.m_274446_(eyePos), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.8F, 0.6F);
                    }

                    // Rendering delle due lame ardenti
                    int samplePoints = (int) (reach * 4.0);
                    // Starting at i = 2 skips the first samples near the caster. With 20 samples
                    // the blades begin at 10% of reach.
                    for (int i = 2; i <= samplePoints; i++) {
                        double u = i / (double) samplePoints;
                        double dist = u * reach;

                        // Curvatura e ondulazione delle lame
                        double whipBow = Math.sin(u * Math.PI) * (1.4 * (1.0 - progress * 0.7));
                        // The age terms shift the waves every tick, so the blades ripple instead
                        // of standing still.
                        double wave1 = Math.sin(u * 9.0 - age * 1.2) * 0.18;
                        double wave2 = Math.cos(u * 11.0 + age * 1.5) * 0.14;

                        double leftAngle = baseAngle + whipBow * 0.15;
                        double rightAngle = baseAngle + whipBow * 0.15;

                        // Posizioni della lama sinistra e destra
                        Vec3 leftBaseDir = direction.m_82490_(Math.cos(leftAngle))
                                .m_82546_(rightDir.m_82490_(Math.sin(leftAngle))).m_82541_();
                        Vec3 rightBaseDir = direction.m_82490_(Math.cos(rightAngle))
                                .m_82549_(rightDir.m_82490_(Math.sin(rightAngle))).m_82541_();

                        Vec3 leftPos = eyePos.m_82549_(leftBaseDir.m_82490_(dist))
                                .m_82546_(rightDir.m_82490_(whipBow + wave1))
                                .m_82549_(upDir.m_82490_(Math.sin(u * Math.PI) * 0.4 + wave2));

                        Vec3 rightPos = eyePos.m_82549_(rightBaseDir.m_82490_(dist))
                                .m_82549_(rightDir.m_82490_(whipBow + wave1))
                                .m_82549_(upDir.m_82490_(Math.sin(u * Math.PI) * 0.4 - wave2));

                        // Scintille ardenti lungo le lame
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(255, 130 + level.f_46441_.m_188503_(60), 20), 0.52f, 6, 0f),
                                leftPos.f_82479_, leftPos.f_82480_, leftPos.f_82481_,
                                direction.f_82479_ * 0.05 + rightDir.f_82479_ * 0.08, 0.02, direction.f_82481_ * 0.05 + rightDir.f_82481_ * 0.08
                        ));
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(255, 130 + level.f_46441_.m_188503_(60), 20), 0.52f, 6, 0f),
                                rightPos.f_82479_, rightPos.f_82480_, rightPos.f_82481_,
                                direction.f_82479_ * 0.05 - rightDir.f_82479_ * 0.08, 0.02, direction.f_82481_ * 0.05 - rightDir.f_82481_ * 0.08
                        ));

                        // Orange smoke goes on every other sample. Because i starts at 2, the
                        // first sample always gets it.
                        if (i % 2 == 0) {
                            // Fumo arancione ardente
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                    new GlowSmokeParticleData(new Color(245, 75, 15).getRGB(), 0.38f + level.f_46441_.m_188501_() * 0.15f, 14, 0.02f, 2.7f, false, true, false),
                                    leftPos.f_82479_, leftPos.f_82480_, leftPos.f_82481_, 0.0, 0.03, 0.0
                            ));
                            Networking.sendToAll(new GlowSmokeParticleData(new Color(245, 75, 15).getRGB(), 0.38f + level.f_46441_.m_188501_() * 0.15f, 14, 0.02f, 2.7f, false, true, false) == null ? null :
                                    new ParticleSpawnerPacket(
                                    new GlowSmokeParticleData(new Color(245, 75, 15).getRGB(), 0.38f + level.f_46441_.m_188501_() * 0.15f, 14, 0.02f, 2.7f, false, true, false),
                                    rightPos.f_82479_, rightPos.f_82480_, rightPos.f_82481_, 0.0, 0.03, 0.0
                            ));
                        }

                        // Fumo scuro casuale lungo le lame
                        if (level.f_46441_.m_188501_() < 0.25f) {
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                    new GlowSmokeParticleData(new Color(30, 8, 12).getRGB(), 0.42f, 18, 0.02f, 2.8f, false, true, false),
                                    leftPos.f_82479_, leftPos.f_82480_ + 0.1, leftPos.f_82481_, 0, 0.04, 0
                            ));
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                    new GlowSmokeParticleData(new Color(30, 8, 12).getRGB(), 0.42f, 18, 0.02f, 2.8f, false, true, false),
                                    rightPos.f_82479_, rightPos.f_82480_ + 0.1, rightPos.f_82481_, 0, 0.04, 0
                            ));
                        }
                    }

                    // Arco di scintille alla punta delle lame
                    int arcSteps = 12;
                    // The extra 0.15 rad keeps the tip arc about ±8.6° wide even when baseAngle
                    // has reached 0.
                    double currentArcHalfAngle = baseAngle + 0.15;
                    for (int arcIndex = 0; arcIndex <= arcSteps; arcIndex++) {
                        // The angle sweeps from -half to +half in arcSteps + 1 = 13 evenly spaced
                        // points, ends included.
                        double subAngle = -currentArcHalfAngle + (currentArcHalfAngle * 2.0 * arcIndex / (double) arcSteps);
                        // Each spark lands up to 0.125 nearer or farther than reach.
                        double arcJitter = (level.f_46441_.m_188500_() - 0.5) * 0.25;
                        Vec3 arcDir = direction.m_82490_(Math.cos(subAngle))
                                .m_82549_(rightDir.m_82490_(Math.sin(subAngle))).m_82541_();
                        Vec3 arcPos = eyePos.m_82549_(arcDir.m_82490_(reach + arcJitter));

                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(255, 210, 60), 0.42f, 6, 0f),
                                arcPos.f_82479_, arcPos.f_82480_, arcPos.f_82481_, 0.0, 0.015, 0.0
                        ));
                    }

                    // Zona di attrazione davanti al giocatore
                    AABB searchBox = new AABB(eyePos, eyePos.m_82549_(direction.m_82490_(reach)))
                            .m_82377_(clapWidth + 1.0, 2.5, clapWidth + 1.0);

                    List<LivingEntity> targets = level.m_6443_(
                            LivingEntity.class,
                            searchBox,
                            entity -> entity != player && !entity.m_7307_(player) && entity.m_6084_()
                    );

                    for (LivingEntity target : targets) {
                        Vec3 toTarget = target.m_20182_().m_82546_(eyePos);
                        double forwardDist = toTarget.m_82526_(direction);
                        // Targets closer than 0.6 or beyond reach + 0.8 along the facing direction
                        // are ignored, whatever their sideways offset.
                        if (forwardDist < 0.6 || forwardDist > reach + 0.8) continue;

                        // Solo i bersagli entro l'apertura attuale delle lame
                        double lateralDist = toTarget.m_82526_(rightDir);
                        // The width allowed at a given forward distance follows the current blade
                        // angle plus 0.25 rad of slack and 1.2 blocks of margin. At age 10
                        // (baseAngle 0) and forwardDist 4 this is tan(0.25)*4+1.2 ≈ 2.22.
                        double allowedWidth = (Math.tan(baseAngle + 0.25) * forwardDist) + 1.2;
                        if (Math.abs(lateralDist) <= allowedWidth) {
                            // Attira il bersaglio verso l'asse e leggermente in avanti
                            Vec3 targetOnAxis = eyePos.m_82549_(direction.m_82490_(forwardDist));
                            Vec3 inwardVec = targetOnAxis.m_82546_(target.m_20182_());

                            // The pull grows as the blades close, from 0.505 at age 1 (progress
                            // 0.1) to 1.0 at age 10.
                            double pullPower = 0.45 + progress * 0.55;
                            // The pull points toward the axis, plus a small forward push and a
                            // 0.06 lift.
                            Vec3 pullMotion = inwardVec.m_82541_().m_82490_(pullPower)
                                    .m_82549_(direction.m_82490_(0.08))
                                    .m_82520_(0.0, 0.06, 0.0);

                            target.m_20256_(pullMotion);

                            // Player targets also get the same vector in a packet, so their own
                            // client applies the motion.
                            if (target instanceof ServerPlayer sp) {
                                Networking.sendToClient(sp, new EntityVelocityPacket(
                                        pullMotion.f_82479_, pullMotion.f_82480_, pullMotion.f_82481_
                                ));
                            }
                        }
                    }
                }
            }

            // Eruzione alla chiusura delle lame
            if (!erupted && age >= collapseTicks) {
                // The flag is set before the side check, so every instance erupts at most once,
                // even when age keeps growing past collapseTicks.
                erupted = true;

                if (!level.f_46443_) {
                    level.m_5594_(null, BlockPos.m_274446_(epicenter), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.8F, 1.1F);
                    level.m_5594_(null, BlockPos.m_274446_(epicenter), SoundEvents.f_11668_, SoundSource.PLAYERS, 1.2F, 1.5F);
                    level.m_5594_(null, BlockPos.m_274446_(epicenter), SoundEvents.f_11874_, SoundSource.PLAYERS, 2.0F, 0.8F);

                    // Scossa dello schermo
                    ScreenShakeEntity.summonShake(level, epicenter, 14.0f, 0.18f, 22, 45);

                    // Colonna di fuoco sull'epicentro
                    BeamData pillarBeam = new BeamData(
                            epicenter.m_82520_(0.0, -0.6, 0.0),
                            epicenter.m_82520_(0.0, 6.0, 0.0),
                            new Color(255, 90, 15),
                            new Color(255, 230, 80),
                            1.6f,
                            30,
                            BeamData.BeamStyle.CROSS_LATERAL,
                            1.0f,
                            0.0f
                    );
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(epicenter))), new VFXSpawnPacket(pillarBeam));

                    GlowSmokeParticleData fireSmoke = new GlowSmokeParticleData(
                            new Color(255, 100, 15).getRGB(),
                            0.65f,
                            28,
                            0.03f,
                            2.8f,
                            false,
                            true,
                            false
                    );
                    EtheriaParticles.send(level, epicenter, "createVelocityParticle", fireSmoke, epicenter, 35, 0.35, 0.45, 0.35, 0.65);

                    GlowingParticleData coreBurst = new GlowingParticleData(
                            new Color(255, 240, 100), 0.8f, 20, 0.05f
                    );
                    EtheriaParticles.send(level, epicenter, "createVelocityParticle", coreBurst, epicenter, 45, 0.4, 0.35, 0.4, 0.75);

                    AABB blastBox = new AABB(epicenter, epicenter).m_82377_(3.5, 2.5, 3.5);
                    List<LivingEntity> slamVictims = level.m_6443_(
                            LivingEntity.class,
                            blastBox,
                            entity -> entity != player && !entity.m_7307_(player) && entity.m_6084_()
                    );

                    // Damage is resolved once per eruption. Every victim gets the same damage
                    // value and crit flag.
                    DamageContext.DamageResult damageResult = context.resolve();
                    for (LivingEntity target : slamVictims) {
                        hitTargets.add(target.m_20148_());

                        // The launch is purely vertical, so victims keep no sideways push from
                        // this step.
                        Vec3 launchVel = new Vec3(0, 0.68, 0);
                        target.m_20256_(launchVel);

                        if (target instanceof ServerPlayer serverTarget) {
                            Networking.sendToClient(serverTarget, new EntityVelocityPacket(0, 0.68, 0));
                        }

                        // burnTicks is used both for the fire duration here and as the duration of
                        // the PYRO element applied next.
                        target.m_7311_(burnTicks);
                        ElementHandler.addElement(player, target, Element.PYRO, damageResult.damage(), burnTicks, true, damageResult.isCrit());
                    }
                }
            }
        }
    }
}
