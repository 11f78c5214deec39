package it.callefen.etheria.magic.spells.utils;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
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
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellManager {

    /**
     * Dash infuocato: spinge il giocatore nella direzione data, lascia dietro di sé
     * una scia di fuoco che infligge danno PYRO e termina con un impatto ad area.
     */
    public static class IgniteDashSpell extends ActiveSpell {
        private final int dashTicks;
        private final float dashStrength;
        private final int trailDuration;
        private final Vec3 direction;

        private static class FireTrailPatch {
            final Vec3 groundPos;
            final Vec3 rightDir;
            final double roughWidth;
            final double lateralOffset;
            final int expireAge;
            FireTrailPatch(Vec3 groundPos, Vec3 rightDir, double roughWidth, double lateralOffset, int expireAge) {
                this.groundPos      = groundPos;
                this.rightDir       = rightDir;
                this.roughWidth     = roughWidth;
                this.lateralOffset  = lateralOffset;
                this.expireAge      = expireAge;
            }
        }

        private final List<FireTrailPatch> trailPatches   = new ArrayList<>();
        private final Map<UUID, Integer> damageCooldowns = new ConcurrentHashMap<>();
        private Vec3 lastRecordedPos = null;
        private boolean dashFinished = false; // true dopo l'impatto finale — ferma l'interpolazione

        public IgniteDashSpell(String spellId, Level level, Vec3 pos, Player owner,
                               DamageContext context, int maxAge,
                               int dashTicks, float dashStrength,
                               int trailDuration, Vec3 direction) {
            super(spellId, level, pos, owner, null, context, maxAge);
            this.dashTicks     = dashTicks;
            this.dashStrength  = dashStrength;
            this.trailDuration = trailDuration;
            // The dash is kept horizontal: y is dropped before normalising, so a purely vertical
            // input leaves no horizontal push.
            this.direction     = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        }

        @Override
        public void tick() {
            super.tick();
            Player player = getPlayer();
            // A missing or dead owner ends the spell at once.
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // Direzione orizzontale perpendicolare al dash, usata per allargare la scia
            Vec3 rightDir = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();

            // ── Impatto istantaneo all'attivazione ────────────────────────────
            // Suoni, scossa di telecamera, impulso del dash e fumo ai piedi del giocatore.
            if (age == 1 && !level.f_46443_) {

                // Punto a terra sotto il giocatore
                Vec3 _dashStart = findGround(level, player.m_20182_());

                // 3 strati audio
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                        SoundSource.PLAYERS, 1.5f, 0.7f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11892_,
                        SoundSource.PLAYERS, 1.6f, 1.2f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12519_,
                        SoundSource.PLAYERS, 1.4f, 1.5f);

                // Scossa della telecamera
                ScreenShakeEntity.summonShake(
                        level, _dashStart, 12f, 0.15f, 18, 35);

                // Impulso verso l'alto maggiore se a terra, minimo se in aria
                double launchVy = player.m_20096_() ? 0.28 : 0.05;
                // The horizontal speed is always dashStrength. Only the upward part depends on
                // whether the player is on the ground.
                Vec3 impulse = new Vec3(
                        direction.f_82479_ * dashStrength,
                        launchVy,
                        direction.f_82481_ * dashStrength
                );
                player.m_20256_(impulse);
                // The new velocity is also sent to the player's own client in a packet.
                if (player instanceof ServerPlayer sp) {
                    Networking.sendToClient(
                            sp, new EntityVelocityPacket(
                                    impulse.f_82479_, impulse.f_82480_, impulse.f_82481_));
                }
                player.f_19812_ = true;
                player.m_183634_();

                // VFX impatto: fumo ai piedi del player
                GlowSmokeParticleData blastSmoke =
                        new GlowSmokeParticleData(
                                new Color(255, 90, 15).getRGB(), 0.80f, 26, 0.020f, 2.70f, false, true, false);
                EtheriaParticles.send(level, _dashStart, "createVelocityParticle",
                        blastSmoke, _dashStart, 25, 0.35, 0.20, 0.35, 0.50);
            }

            // ── Fase bruciante del dash ───────────────────────────────────────
            // Interpola lastRecordedPos → currentPos: genera in un tick patch
            // lungo tutto il movimento appena fatto. Si ferma quando il giocatore
            // colpisce un blocco, si arresta a terra o il tempo del dash scade
            // → impatto all'arrivo.
            if (!dashFinished && age <= dashTicks) {
                if (!level.f_46443_) {
                    Vec3 currentPos = player.m_20182_();
                    // On the first dash tick there is no previous position, so the distance is 0
                    // and a single patch is placed under the player.
                    if (lastRecordedPos == null) lastRecordedPos = currentPos;

                    double stepDist = currentPos.m_82554_(lastRecordedPos);
                    // One patch per 0.65 blocks moved, never fewer than one. For example, 2.0
                    // blocks moved gives ceil(3.08) = 4 patches, and no movement still gives one
                    // patch at the current position.
                    int steps = Math.max(1, (int) Math.ceil(stepDist / 0.65));

                    for (int s = 1; s <= steps; s++) {
                        // Starting at s = 1 skips lastRecordedPos itself, which already got the
                        // last patch of the previous tick.
                        Vec3 interpolated = lastRecordedPos.m_165921_(currentPos, (double) s / steps);
                        Vec3 groundSpot = findGround(level, interpolated);
                        // The half-width is picked per patch and fixed for its whole life. The
                        // lateral offset is between -0.225 and +0.225 along rightDir.
                        double roughWidth     = 0.55 + level.f_46441_.m_188500_() * 0.65; // 0.55..1.20
                        double lateralOffset  = (level.f_46441_.m_188500_() - 0.5) * 0.45;
                        // A patch lives trailDuration ticks from the tick it was laid, not from
                        // the start of the dash.
                        trailPatches.add(new FireTrailPatch(groundSpot, rightDir, roughWidth, lateralOffset, age + trailDuration));
                    }
                    lastRecordedPos = currentPos;

                    // Collisione orizzontale o arresto a terra → impatto prematuro
                    if (age > 2 && (player.f_19862_
                            || (player.m_20096_() && age > 4 && player.m_20184_().m_82556_() < 0.05))) {
                        // The age > 2 gate skips the launch ticks. A ground stop also needs age >
                        // 4 and a squared speed below 0.05. This check runs only on the server, so
                        // the client never ends the dash early.
                        triggerArrivalImpact(player, findGround(level, player.m_20182_()));
                        dashFinished = true;
                    }
                }

                if (level.f_46443_) {
                    // VFX lato client
                    ParticleUtils.drawTriangleWings(level, new GlowingParticleData(
                            new Color(255, 120, 20), 0.5f, 12, 0.02f), player, 2.4, 2.0, 16, 2.2);
                }
            } else if (!dashFinished) {
                // Timeout dash — impatto all'arrivo anche se non ha colpito un blocco
                if (!level.f_46443_) triggerArrivalImpact(player, findGround(level, player.m_20182_()));
                // This is reached on both sides once age passes dashTicks, but only the server
                // triggers the impact. On the client this is the only place dashFinished becomes
                // true.
                dashFinished = true;
            }

            // ── Elimina patch scadute (server + client) ──────────────────────
            trailPatches.removeIf(p -> age > p.expireAge);

            // Patches are only added on the server, so the client list is always empty. The client
            // ends the spell as soon as dashFinished is set, and the server waits for the last
            // patch to expire.
            if (dashFinished && trailPatches.isEmpty()) { age = maxAge; return; }
            // Everything below runs only on the server with at least one patch, so the trail
            // particles go out as packets to all players.
            if (level.f_46443_ || trailPatches.isEmpty()) return;

            // ── VFX della scia, ogni 2 tick ──────────────────────────────────
            if (age % 2 == 0) {
                for (FireTrailPatch patch : trailPatches) {
                    // Progress goes from 0 when the patch is made to 1 at expireAge. For example,
                    // with trailDuration 40 and 30 ticks left, progress is 0.25 and fade is 0.75.
                    // Fade never drops below 0.20.
                    float lifeProgress = 1 - (float)(patch.expireAge - age) / trailDuration;
                    float fade = Math.max(0.20f, 1f - lifeProgress);
                    Vec3 center = patch.groundPos.m_82549_(patch.rightDir.m_82490_(patch.lateralOffset));
                    // Tre fiammelle che disegnano l'irregolarità: due bordi + centro,
                    // con offset random → ogni striscia ha forma diversa.
                    double halfW = patch.roughWidth;
                    // The edge flames sit 0.70 to 1.20 times roughWidth out on each side. The
                    // middle flame stays within half of roughWidth of the centre.
                    double offL   = -halfW * (0.70 + level.f_46441_.m_188500_() * 0.5);
                    double offR   =  halfW * (0.70 + level.f_46441_.m_188500_() * 0.5);
                    double offMid = (level.f_46441_.m_188500_() - 0.5) * halfW;
                    Vec3 posL   = center.m_82549_(patch.rightDir.m_82490_(offL));
                    Vec3 posR   = center.m_82549_(patch.rightDir.m_82490_(offR));
                    Vec3 posMid = center.m_82549_(patch.rightDir.m_82490_(offMid));

                    Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 120, 15), 0.45f * fade, 10, 0f),
                            posL.f_82479_, posL.f_82480_, posL.f_82481_, 0, 0.02, 0));
                    Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 120, 15), 0.45f * fade, 10, 0f),
                            posR.f_82479_, posR.f_82480_, posR.f_82481_, 0, 0.02, 0));
                    Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 220, 60), 0.50f * fade, 12, 0f),
                            posMid.f_82479_, posMid.f_82480_, posMid.f_82481_, 0, 0.035, 0));

                    // Fumo al centro della scia
                    if (level.f_46441_.m_188501_() < 0.45f) {
                        GlowSmokeParticleData sm = new GlowSmokeParticleData(
                                new Color(245, 85, 15).getRGB(), 0.48f * fade, 20, 0.02f, 2.60f, false, true, false);
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                sm, posMid.f_82479_, posMid.f_82480_ + 0.10, posMid.f_82481_,
                                (level.f_46441_.m_188500_() - 0.5) * 0.02, 0.045,
                                (level.f_46441_.m_188500_() - 0.5) * 0.02));
                    }

                    // Fumo scuro sul bordo sinistro
                    if (level.f_46441_.m_188501_() < 0.25f) {
                        GlowSmokeParticleData em = new GlowSmokeParticleData(
                                new Color(35, 10, 12).getRGB(), 0.40f * fade, 22, 0.020f, 2.70f, false, true, false);
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                em, posL.f_82479_, posL.f_82480_ + 0.10, posL.f_82481_,
                                0, 0.05, 0));
                    }

                    // Scintilla al centro della scia, rara
                    if (level.f_46441_.m_188501_() < 0.10f) {
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                ParticleTypes.f_123756_,
                                posMid.f_82479_, posMid.f_82480_ + 0.05, posMid.f_82481_,
                                0, 0, 0));
                    }
                }
            }

            // ── Suono della scia (ogni 14 tick) ───────────────────────────────
            if (age % 14 == 0) {
                // The list is non-empty here because of the early return above, so midIdx is
                // always a valid index.
                int midIdx = trailPatches.size() / 2;
                Vec3 midSoundPos = trailPatches.get(midIdx).groundPos;
                level.m_5594_(null,
                        BlockPos.m_274446_(midSoundPos),
                        SoundEvents.f_11936_, SoundSource.PLAYERS, 1.2f, 1.1f);
            }

            // ── Danno a contatto: tutti i patch ───────────────────────────────
            Iterator<Map.Entry<UUID, Integer>> cdIter = damageCooldowns.entrySet().iterator();
            // Each tick every cooldown drops by one and is removed when it reaches zero. This runs
            // before the damage loop, so a victim given 8 at line 263 can be hit again exactly 8
            // ticks later.
            while (cdIter.hasNext()) {
                Map.Entry<UUID, Integer> entry = cdIter.next();
                int rem = entry.getValue() - 1;
                if (rem <= 0) {
                    cdIter.remove();
                    continue;
                }
                entry.setValue(rem);
            }

            // Damage and crit are resolved once per tick, so every victim hit in the same tick
            // gets the same roll.
            DamageContext.DamageResult damageResult = context.resolve();

            for (FireTrailPatch patch : trailPatches) {
                // The hit box is centred on groundPos, without the lateral offset. It extends
                // roughWidth + 0.30 to each side horizontally and 0.70 up and down.
                AABB stepBox = new AABB(patch.groundPos, patch.groundPos)
                        .m_82377_(patch.roughWidth + 0.30, 0.70, patch.roughWidth + 0.30);
                // The owner, its allies and dead entities are never hit.
                List<LivingEntity> victims = level.m_6443_(LivingEntity.class, stepBox,
                        e -> e != player && !e.m_7307_(player) && e.m_6084_());

                for (LivingEntity victim : victims) {
                    // The cooldown is keyed by UUID and shared across all patches, so standing on
                    // several overlapping patches still deals at most one hit per cooldown.
                    if (damageCooldowns.containsKey(victim.m_20148_())) continue;
                    damageCooldowns.put(victim.m_20148_(), 8);

                    // Fuoco + elemento PYRO
                    victim.m_7311_(80);
                    ElementHandler.addElement(
                            player, victim, Element.PYRO, damageResult.damage(), 80,
                            true, damageResult.isCrit()
                    );
                    level.m_5594_(null, victim.m_20183_(),
                            SoundEvents.f_11937_, SoundSource.PLAYERS, 0.7f, 1.7f);
                }
            }
        }

        /** Trova il primo blocco solido scendendo da +2 a -3 rispetto al punto dato (ground detection). */
        private Vec3 findGround(Level lvl, Vec3 pos) {
            BlockPos base = BlockPos.m_274446_(pos);
            // The scan goes from 2 blocks above down to 3 below and takes the first hit, so a
            // solid block up to 2 above the point wins over the floor.
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos check = base.m_6630_(dy);
                if (!lvl.m_8055_(check).m_60795_()
                        && lvl.m_8055_(check).m_280296_()) {
                    // The result keeps the input x and z and sits 0.05 above the found block's top
                    // face. If nothing is found, the input is returned unchanged.
                    return new Vec3(pos.f_82479_, check.m_123342_() + 1.05, pos.f_82481_);
                }
            }
            return pos;
        }

        /**
         * Impatto all'arrivo: suoni, scossa, scintille e fumo,
         * danno PYRO e knockback ad area.
         * Chiamato sia per impatto-blocco che per timeout.
         */
        private void triggerArrivalImpact(Player player, Vec3 arrivalPos) {
            // 3 strati audio
            level.m_5594_(null, BlockPos.m_274446_(arrivalPos),
                    SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4F, 1.4F);
            level.m_5594_(null, BlockPos.m_274446_(arrivalPos),
                    SoundEvents.f_11874_, SoundSource.PLAYERS, 1.8F, 0.8F);
            level.m_5594_(null, BlockPos.m_274446_(arrivalPos),
                    SoundEvents.f_12314_, SoundSource.PLAYERS, 1.5F, 1.2f);

            ScreenShakeEntity.summonShake(
                    level, arrivalPos, 10f, 0.12f, 16, 28);

            // Scintille
            GlowingParticleData _bs =
                    new GlowingParticleData(
                            new Color(255, 160, 30), 0.75f, 18, 0.040f);
            EtheriaParticles.send(level, arrivalPos, "createVelocityParticle", _bs, arrivalPos, 35, 0.45, 0.30, 0.45, 0.55);

            // Fumo dell'impatto
            GlowSmokeParticleData _bsm =
                    new GlowSmokeParticleData(
                            new Color(255, 80, 15).getRGB(), 0.70f, 26, 0.020f, 2.70f, false, true, false);
            EtheriaParticles.send(level, arrivalPos, "createVelocityParticle", _bsm, arrivalPos, 25, 0.40, 0.20, 0.40, 0.45);

            // Danno radiale: 1.5× danno diretto
            AABB blastBox = new AABB(arrivalPos, arrivalPos).m_82377_(2.4, 1.4, 2.4);
            List<LivingEntity> slamVictims = level.m_6443_(LivingEntity.class, blastBox,
                    e -> e != player && !e.m_7307_(player) && e.m_6084_());

            // The slam is 1.5 times the resolved damage, so 10 becomes 15, with the same crit flag
            // for every victim.
            DamageContext.DamageResult damageResult = context.resolve();
            float slamDamage = damageResult.damage() * 1.5f;
            for (LivingEntity victim : slamVictims) {
                // Burn and knockback dash impact
                victim.m_7311_(80);
                ElementHandler.addElement(
                        player, victim, Element.PYRO, slamDamage, 80,
                        true, damageResult.isCrit()
                );

                // A victim standing exactly on arrivalPos gives a zero vector, so it is pushed
                // along the dash direction instead.
                Vec3 knockbackDir = victim.m_20182_().m_82546_(arrivalPos).m_82541_();
                if (knockbackDir.m_82556_() == 0) knockbackDir = direction;
                // The push uses the horizontal part of a 3D unit vector, so victims above or below
                // arrivalPos are pushed less than 0.85 sideways. The lift is always 0.32.
                Vec3 knockVel = new Vec3(
                        knockbackDir.f_82479_ * 0.85,
                        0.32,
                        knockbackDir.f_82481_ * 0.85
                );
                victim.m_20256_(knockVel);
                // As with the owner, a player victim also gets the velocity sent to their client.
                if (victim instanceof ServerPlayer sv) {
                    Networking.sendToClient(sv,
                            new EntityVelocityPacket(
                                    knockVel.f_82479_, knockVel.f_82480_, knockVel.f_82481_));
                }
            }
        }

        @Override
        public void onRemove() {
            // Clearing both collections stops any later tick from damaging or drawing with stale
            // patches.
            trailPatches.clear();
            damageCooldowns.clear();
        }
    }

}
