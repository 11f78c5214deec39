package it.callefen.etheria.magic.spells.utils;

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
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SpellManager {

  public static class RiptidePushSpell extends ActiveSpell {

    /**
     * Filled once per target and never cleared, so each entity is damaged and kicked at most once
     * over the spell's life, even while it stays inside the box.
     */
    private Set<UUID> hitTargets = new HashSet<>();
    private final float hitRadius;
    private final Vec3 direction;

    public RiptidePushSpell(
      String spellId,
      Level level,
      Vec3 pos,
      Player owner,
      DamageContext context,
      int maxAge,
      float hitRadius,
      Vec3 direction
    ) {
      super(spellId, level, pos, owner, null, context, maxAge);
      this.hitRadius = hitRadius;
      this.direction = direction;
      this.hitTargets = new HashSet<>();
    }

    @Override
    public void tick() {
      super.tick();
      Player player = getPlayer();
      if (player == null || !player.m_6084_()) {
        age = maxAge;
        return;
      }

      Vec3 centerPos = player
        .m_20182_()
        .m_82520_(0, player.m_20206_() / 2.0, 0);

      // Effetto visivo
      if (!level.f_46443_) {
        // Particelle spinte in direzione opposta allo scatto
        for (int i = 0; i < 6; i++) {
          // Each offset is (r − 0.5) × 0.8 × hitRadius. With r = 0.75 and hitRadius 2.5, the
          // offset is 0.25 × 2.0 = 0.5 blocks.
          double offsetX =
            (level.f_46441_.m_188500_() - 0.5) * hitRadius * 0.8;
          double offsetY =
            (level.f_46441_.m_188500_() - 0.5) * hitRadius * 0.8;
          double offsetZ =
            (level.f_46441_.m_188500_() - 0.5) * hitRadius * 0.8;

          Vec3 particlePos = centerPos.m_82520_(offsetX, offsetY, offsetZ);
          // The particle velocity is direction with factor −0.3, so particles move against the
          // dash.
          Vec3 towardPlayer = direction.m_82490_(-0.3);

          Networking.sendToAll(
            new ParticleSpawnerPacket(
              new GlowingParticleData(
                ElementsUtils.getRandomColorByElement(Element.HYDRO).getRGB(),
                0.6f + level.f_46441_.m_188501_() * 0.3f,
                15,
                0f
              ),
              particlePos.f_82479_,
              particlePos.f_82480_,
              particlePos.f_82481_,
              towardPlayer.f_82479_,
              towardPlayer.f_82480_,
              towardPlayer.f_82481_
            )
          );
        }

        // Effetto swirl intorno al giocatore
        if (age % 2 == 0) {
          ParticleUtils.createSwirlParticleEffect(
            level,
            new GlowingParticleData(new Color(200, 240, 255), 0.3f, 10, 0f),
            centerPos,
            hitRadius * 0.8,
            1.0,
            15,
            0.2f,
            -0.1f
          );
        }

        // Screen shake sottile
        if (age % 4 == 0) {
          ScreenShakeEntity.summonShake(level, centerPos, 10f, 0.02f, 5, 30);
        }
      }

      // Cerca entità nel raggio
      AABB searchBox = player.m_20191_().m_82400_(hitRadius);
      List<LivingEntity> targets = level.m_45976_(
        LivingEntity.class,
        searchBox
      );

      // (-z, 0, x) is direction turned 90° in the horizontal plane. For direction (1, 0, 0) it is
      // (0, 0, 1). If direction has no x or z part, this vector is (0, 0, 0).
      Vec3 perpendicular = new Vec3(
        -direction.f_82481_,
        0,
        direction.f_82479_
      ).m_82541_();

      for (LivingEntity target : targets) {
        if (target == player || hitTargets.contains(target.m_20148_())) {
          continue;
        }

        hitTargets.add(target.m_20148_());

        // Resolved separately for each target, so every hit gets its own damage and crit result.
        DamageContext.DamageResult damage = context.resolve();

        // Effetto elementale
        ElementHandler.addElement(
          player,
          target,
          Element.HYDRO,
          damage.damage(),
          60,
          true,
          damage.isCrit()
        );

        Vec3 targetDir = target.m_20182_().m_82546_(player.m_20182_());
        double dot = targetDir.m_82541_().m_82526_(perpendicular);
        // The sign of the dot product picks the side of the dash line the target already stands
        // on, and the kick pushes it further that way. A dot of exactly 0 counts as the negative
        // side.
        double kickDirection = dot > 0 ? 1 : -1;

        // Stored as a float literal and widened to double, so its value is the float nearest 0.8.
        double kickPower = 0.8f;
        target.m_147240_(
          kickPower,
          perpendicular.f_82479_ * kickDirection,
          perpendicular.f_82481_ * kickDirection
        );
        target.m_20256_(target.m_20184_().m_82520_(0, 0.2, 0));

        // A player's movement comes from their own client, so the changed velocity is sent to that
        // player explicitly.
        if (target instanceof ServerPlayer sp) {
          Networking.sendToClient(
            sp,
            new EntityVelocityPacket(
              target.m_20184_().f_82479_,
              target.m_20184_().f_82480_,
              target.m_20184_().f_82481_
            )
          );
        }

        if (!level.f_46443_) {
          level.m_5594_(
            null,
            target.m_20183_(),
            SoundEvents.f_12514_,
            SoundSource.PLAYERS,
            1.0f,
            1.0f + level.f_46441_.m_188501_() * 0.4f
          );

          level.m_5594_(
            null,
            target.m_20183_(),
            SoundEvents.f_12278_,
            SoundSource.PLAYERS,
            1.2f,
            1.5f
          );

          ParticleUtils.createVelocityParticle(
            level,
            new GlowingParticleData(new Color(70, 160, 220), 0.8f, 20, 0f),
            target.m_20182_().m_82520_(0, target.m_20206_() / 2f, 0),
            30,
            1,
            1,
            1,
            0.5
          );
        }
      }

      // Termina se il giocatore urta qualcosa o atterra fuori dall'acqua
      if (age > 3 && (player.f_19862_ || player.m_20096_() && !player.m_20069_())) {
        // The age > 3 check gives the first ticks a grace period, so the spell cannot end while
        // the player is still at the start position.
        age = maxAge;
      }
    }

    @Override
    public void onRemove() {
      Player player = getPlayer();
      if (player == null || level.f_46443_) return;

      Vec3 finalPos = player.m_20182_().m_82520_(0, 0.1, 0);

      level.m_5594_(
        null,
        BlockPos.m_274446_(finalPos),
        SoundEvents.f_11913_,
        SoundSource.PLAYERS,
        0.5f,
        1.5f
      );

      level.m_5594_(
        null,
        BlockPos.m_274446_(finalPos),
        SoundEvents.f_12278_,
        SoundSource.PLAYERS,
        1.5f,
        0.8f
      );

      ScreenShakeEntity.summonShake(level, finalPos, 12f, 0.05f, 15, 30);

      // Effetto dome 3D all'impatto
      ParticleUtils.SoftHydroRender.WaterMesh impactWave =
        new ParticleUtils.SoftHydroRender.WaterMesh(
          finalPos,
          new Color(70, 160, 220),
          true,
          0.08f,
          (mesh, age) -> {
            mesh.arc = Math.PI * 2;
            mesh.wobbleAmplitude = 0.1;
            mesh.wobbleFrequency = 3.0;

            // The lambda's age shadows the spell's age field. With hitRadius 2 and age 0.5, scale
            // = 1 + 0.5 × 2 × 1.5 = 2.5.
            float scale = 1.0f + (age * hitRadius * 1.5f);
            mesh.radiusX = scale;
            mesh.radiusZ = scale;

            mesh.innerColor = new Color(200, 240, 255);
            // These factors reach zero when age is 1 and would turn negative past it.
            mesh.coreThickness = 0.2f * (1.0f - age);
            mesh.coreAlpha = 0.8f * (1.0f - age);
            mesh.edgeAlpha = 0.4f * (1.0f - age);
          }
        );
      ParticleUtils.SoftHydroRender.addMesh(impactWave);

      // Particelle di splash
      ParticleUtils.createSwirlParticleEffect(
        level,
        new GlowingParticleData(
          ElementsUtils.getRandomColorByElement(Element.HYDRO).getRGB(),
          0.6f,
          25,
          0f
        ),
        finalPos,
        hitRadius,
        0.5,
        60,
        0.5f,
        0.2f
      );
    }
  }

  public static class SingularDomeSpell extends ActiveSpell {

    /**
     * Keyed by entity instance. Each entry lives only as long as this spell object.
     */
    private final Map<LivingEntity, Integer> knockedEntities =
      new ConcurrentHashMap<>();
    private final Map<LivingEntity, Integer> damageCooldowns =
      new ConcurrentHashMap<>();

    public SingularDomeSpell(
      String spellId,
      Level level,
      Vec3 pos,
      Player owner,
      DamageContext context,
      int maxAge,
      float hitRadius
    ) {
      super(spellId, level, pos, owner, null, context, maxAge);
      this.radius = hitRadius;
    }

    @Override
    public void tick() {
      super.tick();

      Player player = getPlayer();
      if (player == null || !player.m_6084_()) {
        age = maxAge; // Termina se il giocatore manca o è morto
        return;
      }

      // Aggiorna la posizione seguendo il giocatore
      this.pos = player.m_20182_();

      // Without a context, a fixed 1.0 non-crit result is used, so the dome still deals damage.
      DamageContext.DamageResult damage =
        context == null
          ? new DamageContext.DamageResult(1.0f, false)
          : context.resolve();

      // Zap iniziale
      if (age == 1) {
        if (!level.f_46443_) {
          // Screen shake e suoni di attivazione
          ScreenShakeEntity.summonShake(level, pos, 15f, 0.05f, 20, 50);
          level.m_5594_(
            null,
            BlockPos.m_274446_(pos),
            SoundEvents.f_11736_,
            SoundSource.PLAYERS,
            2.0f,
            0.8f
          );
          level.m_5594_(
            null,
            BlockPos.m_274446_(pos),
            SoundEvents.f_11913_,
            SoundSource.PLAYERS,
            1.5f,
            1.2f
          );

          // Effetto onda 3D espansiva
          int particleCount = 80;

          Color gold = ElementsUtils.getColorByElement(Element.SOURCE);
          Color purple = ElementsUtils.getColorByElement(Element.ENIGMA);

          for (int i = 0; i < particleCount; i++) {
            // 80 evenly spaced angles give a 4.5° step. The gold ring gets speed 0.8 and the
            // purple ring 0.5, so they spread as two separate rings.
            double angle = (2 * Math.PI * i) / particleCount;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);

            // Particelle oro
            Networking.sendToAll(
              new ParticleSpawnerPacket(
                new GlowingParticleData(gold.getRGB(), 0.6f, 25, 0f),
                pos.f_82479_,
                pos.f_82480_ + 0.2,
                pos.f_82481_,
                cos * 0.8,
                0,
                sin * 0.8
              )
            );

            // Particelle viola
            Networking.sendToAll(
              new ParticleSpawnerPacket(
                new GlowingParticleData(purple.getRGB(), 0.7f, 20, 0f),
                pos.f_82479_,
                pos.f_82480_ + 0.2,
                pos.f_82481_,
                cos * 0.5,
                0,
                sin * 0.5
              )
            );
          }
        }

        // Colpisci le entità nel raggio iniziale
        AABB initialBox = new AABB(pos, pos).m_82400_(radius);
        List<LivingEntity> targets = level.m_6443_(
          LivingEntity.class,
          initialBox,
          e -> e != player && !e.m_7307_(player) && e.m_6084_()
        );

        for (LivingEntity target : targets) {
          double distSq = target.m_20238_(pos);
          // The search box is a cube, and this check trims it to a sphere. With radius 4, an
          // entity at 4.5 blocks diagonally falls inside the box but is skipped here.
          if (distSq <= radius * radius) {
            ElementHandler.addElement(
              player,
              target,
              Element.ENIGMA,
              damage.damage(),
              100,
              true,
              damage.isCrit()
            );

            // Knockback iniziale forte
            Vec3 knockDir = target.m_20182_().m_82546_(pos).m_82541_();
            // Fallback for a target standing exactly at pos, where there is no outward direction.
            // It gets a random horizontal one instead.
            if (knockDir.m_82556_() == 0) {
              knockDir = new Vec3(
                level.f_46441_.m_188500_() - 0.5,
                0,
                level.f_46441_.m_188500_() - 0.5
              ).m_82541_();
            }

            // The result replaces the target's velocity instead of adding to it: 1.7 outward plus
            // 0.4 upward.
            Vec3 knockVelocity = knockDir
              .m_82490_(1.7)
              .m_82520_(0, 0.4, 0);
            target.m_20256_(knockVelocity);

            if (target instanceof ServerPlayer sp) {
              Networking.sendToClient(
                sp,
                new EntityVelocityPacket(
                  knockVelocity.f_82479_,
                  knockVelocity.f_82480_,
                  knockVelocity.f_82481_
                )
              );
            }

            knockedEntities.put(target, 0);

            // Effetto collision
            if (!level.f_46443_) {
              Networking.sendToAll(
                new ParticleSpawnerPacket(
                  new BlockParticleOption(
                    ParticleTypes.f_123794_,
                    Blocks.f_152490_.m_49966_()
                  ),
                  target.m_20185_(),
                  target.m_20186_() + target.m_20206_() / 2.0f,
                  target.m_20189_(),
                  knockDir.f_82479_ * 0.5,
                  0.2,
                  knockDir.f_82481_ * 0.5
                )
              );
            }
          }
        }
      }

      // Zona sicura - continua per tutta la durata
      if (age > 0 && age <= maxAge) {
        if (level.f_46443_) {
          // Cupola della zona sicura
          ParticleUtils.drawSafeZone(
            level,
            pos,
            radius,
            ElementsUtils.getColorByElement(Element.ENIGMA),
            age
          );

          // The second dome receives age shifted by 60, so the two calls never get the same value
          // on a tick.
          ParticleUtils.drawSafeZone(level, pos, radius, ElementsUtils.getColorByElement(Element.SOURCE), age + 60);
        }

        if (!level.f_46443_) {
          // Spingi continuamente le entità fuori dal raggio
          AABB safeZoneBox = new AABB(pos, pos).m_82400_(radius);
          List<LivingEntity> nearbyEntities = level.m_6443_(
            LivingEntity.class,
            safeZoneBox,
            e -> e != player && !e.m_7307_(player) && e.m_6084_()
          );

          float damageHp = damage.damage() * 0.9f;
          for (LivingEntity entity : nearbyEntities) {
            double distSq = entity.m_20238_(pos);
            if (distSq <= radius * radius) {
              // Spingi fuori
              Vec3 pushDir = entity.m_20182_().m_82546_(pos).m_82541_();
              // Same exact-centre case as the first hit, but here the fallback is a fixed +x
              // direction.
              if (pushDir.m_82556_() == 0) {
                pushDir = new Vec3(1, 0, 0);
              }

              // The push is strongest near the centre. With radius 5, it is 0.4 + 4 × 0.5 = 2.4 at
              // distance 1 and 0.4 at the edge.
              double pushStrength = 0.4 + (radius - Math.sqrt(distSq)) * 0.5;
              Vec3 pushVelocity = pushDir
                .m_82490_(pushStrength)
                .m_82520_(0, 0.1, 0);
              entity.m_20256_(pushVelocity);

              // Sincronizza movimento se è un player
              if (entity instanceof ServerPlayer sp) {
                Networking.sendToClient(
                  sp,
                  new EntityVelocityPacket(
                    pushVelocity.f_82479_,
                    pushVelocity.f_82480_,
                    pushVelocity.f_82481_
                  )
                );
              }

              // Applica danno continuo (con cooldown)
              if (!damageCooldowns.containsKey(entity)) {
                // Primo tick o cooldown scaduto - applica danno

                ElementHandler.addElement(player, entity, Element.ENIGMA, damageHp, 0, true, false);
                // This is the only place an entity enters the cooldown map. Presence in the map
                // alone blocks further damage.
                damageCooldowns.put(entity, 10); // 0.5 secondi di cooldown
              }
            }
          }

          // Aggiorna cooldown danni
          Iterator<Map.Entry<LivingEntity, Integer>> iterator =
            damageCooldowns.entrySet().iterator();
          while (iterator.hasNext()) {
            Map.Entry<LivingEntity, Integer> entry = iterator.next();
            // Each entry is counted down on the same tick it is stored, so a stored 10 reaches 0
            // nine ticks later and is removed. The entity can take damage again on the tick after
            // that, which gives one hit every 10 ticks. Entities outside the radius keep counting
            // down, and dead ones are dropped early.
            int newTime = entry.getValue() - 1;
            if (newTime <= 0 || !entry.getKey().m_6084_()) {
              iterator.remove();
            } else {
              entry.setValue(newTime);
            }
          }
        }
      }
    }

  }
}
