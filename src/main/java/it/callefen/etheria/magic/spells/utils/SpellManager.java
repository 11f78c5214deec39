package it.callefen.etheria.magic.spells.utils;

import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.epicora.data.FadingSoundInstance;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;

public class SpellManager {
    private static final Map<String, ActiveSpell> SPELLS = new ConcurrentHashMap<>();
    private static final Map<String, ActiveSpell> SPELLS_CLIENT = new ConcurrentHashMap<>();

    public static void tick(Level level) {
        // Spells live in two maps, SPELLS_CLIENT for the level.f_46443_ side and SPELLS otherwise.
        // Each call only ticks spells whose level is this exact level, so spells in other levels
        // are not aged here.
        if (level.f_46443_) {
            Iterator<Map.Entry<String, ActiveSpell>> iterator = SPELLS_CLIENT.entrySet().iterator();

            while(iterator.hasNext()) {
                ActiveSpell spell = iterator.next().getValue();
                if (spell.level == level) {
                    spell.tick();
                    // Once age reaches maxAge, onRemove runs once before the entry is dropped.
                    // Removing through the iterator is allowed on a ConcurrentHashMap while
                    // iterating.
                    if (spell.age >= spell.maxAge) {
                        spell.onRemove();
                        iterator.remove();
                    }
                }
            }
        } else {
            Iterator<Map.Entry<String, ActiveSpell>> iterator = SPELLS.entrySet().iterator();

            while(iterator.hasNext()) {
                ActiveSpell spell = iterator.next().getValue();
                if (spell.level == level) {
                    spell.tick();
                    if (spell.age >= spell.maxAge) {
                        spell.onRemove();
                        iterator.remove();
                    }
                }
            }
        }

    }

    public static void addClientSpell(ActiveSpell spell) {
        // The client key has no random suffix. A second spell with the same player and spellId
        // replaces the running one, and the old one never gets onRemove.
        SPELLS_CLIENT.put(spell.player.m_20149_() + "_" + spell.spellId, spell);
    }

    public static void addSpell(ActiveSpell spell) {
        // The random float suffix makes repeated casts by the same player with the same spellId
        // coexist instead of overwriting each other. Only a repeated float value would collide.
        SPELLS.put(spell.player.m_20149_() + "_" + spell.spellId + RandomUtils.random().nextFloat(), spell);
        // Only a ServerPlayer caster gets the sync tag, and it is sent to that player alone.
        if (spell.player instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer)spell.player;
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("age", spell.age);
            // targetId is written only when a target exists, so the tag can lack that key.
            if (spell.getTarget() != null) {
                tag.m_128405_("targetId", spell.getTarget().m_19879_());
            }

            tag.m_128405_("maxAge", spell.maxAge);
            tag.m_128350_("radius", spell.radius);
            tag.m_128359_("spellId", spell.spellId);
            tag.m_128347_("posX", spell.pos.f_82479_);
            tag.m_128347_("posY", spell.pos.f_82480_);
            tag.m_128347_("posZ", spell.pos.f_82481_);
            Networking.sendToClient(player, new S2CPacket(tag, 1231));
        }

    }

    public static void removeSpell(UUID uuid) {
        SPELLS.remove(uuid);
    }

    // Runs only on the physical client; does nothing on a dedicated server.
    public static void playFadingSound(SoundEvent sound, SoundSource source, Vec3 pos, float volume, float pitch, int totalDuration, int fadeDuration) {
        // The supplier-of-runnable form keeps ClientSpellSounds from being touched on a dedicated
        // server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSpellSounds.playFadingSound(sound, source, pos, volume, pitch, totalDuration, fadeDuration));
    }

    public static class DecompressionSpell extends ActiveSpell {
        public DecompressionSpell(String spellId, Level level, Vec3 pos, Player player, Entity target, DamageContext context, int maxAge) {
            super(spellId, level, pos, player, target, context, maxAge);
        }

        @Override
        public void tick() {
            super.tick();
            // One-shot client visuals on the tick where age is 1. The server pushes the lift on
            // the same age.
            if (this.level.f_46443_ && this.getTarget() != null && this.age == 1) {
                Vec3 pos = this.getTarget().m_20182_().m_82520_(0, -0.5, 0.0);

                for(int j = 0; j < 3; ++j) {
                    // Spreads the three streams evenly around the target, at phases 0, 2π/3 and
                    // 4π/3.
                    double orbitPhase = j * 2 * Math.PI / 3;
                    ParticleUtils.EtherStream.StreamManager.spawn(new ParticleUtils.EtherStream(pos, pos.m_82520_(0.0, 5.0, 0.0), new Color(70, 160, 220), 3.0F, 0.15F, 30.0F, 38, 0.0F, 0.5F, smoothSpiralWrapMath(orbitPhase), this.level.m_46472_()));
                }

                // Ring i uses radii[i], yOffsets[i] and heights[i], so the three arrays must stay
                // the same length.
                double[] radii = new double[]{1.8, 1.6, 1.4};
                double[] yOffsets = new double[]{0.1, 0.8, (double)1.5F};
                double[] heights = new double[]{2.2, 2.7, 3.2};

                for(int ring = 0; ring < 3; ++ring) {
                    double radius = radii[ring];
                    double yOff = yOffsets[ring];
                    double height = heights[ring];
                    ParticleUtils.SoftHydroRender.WaterMesh waterMesh = new ParticleUtils.SoftHydroRender.WaterMesh(pos, new Color(70, 160, 220), false, 0.05F, (mesh, progress) -> {
                        mesh.arc = 6.283185307179586;
                        mesh.wobbleAmplitude = 0.08;
                        mesh.wobbleFrequency = 4.0;
                        mesh.radiusX = (float)radius;
                        mesh.radiusZ = (float)radius;
                        mesh.innerColor = new Color(200, 240, 255);
                        mesh.coreThickness = 0.08F;
                        // Eases from yOff at progress 0 to height at progress 1, rising fast early
                        // and slowing at the top. For ring 0 at progress 0.5: 0.1 + 2.1 * 0.707 ≈
                        // 1.58.
                        float result = (float)(yOff + (height - yOff) * Math.sin(progress * Math.PI * 0.5));
                        mesh.mainHeight = result;
                        mesh.trailHeight = result - 1.0F;
                        mesh.rotation = progress * 0.3;
                        mesh.coreAlpha = 0.8F;
                        mesh.edgeAlpha = 0.25F;
                        mesh.trailAlpha = 0.0F;
                    });
                    ParticleUtils.SoftHydroRender.addMesh(waterMesh);
                }
            }

            if (!this.level.f_46443_ && this.getTarget() != null) {
                // The lift happens at age 1 and the burst and damage at age 12, 11 ticks later.
                if (this.age == 1) {
                    this.getTarget().m_20334_(0.0, (double)1.0F, 0.0);
                    if (this.getTarget() instanceof ServerPlayer) {
                        ServerPlayer player = (ServerPlayer)this.getTarget();
                        // A ServerPlayer target is also sent the same velocity in an
                        // EntityVelocityPacket to its own client.
                        Networking.sendToClient(player, new EntityVelocityPacket(0.0, (double)1.0F, 0.0));
                    }

                    this.getLevel().m_5594_((Player)null, this.getTarget().m_20183_(), SoundEvents.f_12277_, SoundSource.PLAYERS, 2.0F, 1.0F);
                    BeamData data = new BeamData(this.getTarget().m_20182_().m_82520_((double)0.0F, -0.5, (double)0.0F), this.getTarget().m_20182_().m_82520_((double)0.0F, (double)6.0F, (double)0.0F), ElementsUtils.getColorByElement(Element.HYDRO), ElementsUtils.getEndColorByElement(Element.HYDRO), 1.2F, 45, BeamData.BeamStyle.CROSS_LATERAL, 1.0F, 0.0F);
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(this.level, new ChunkPos(BlockPos.m_274446_(data.getOrigin()))), new VFXSpawnPacket(data));
                }

                if (this.age == 12) {
                    ScreenShakeEntity.summonShake(this.level, this.getTarget().m_20182_(), 10.0F, 0.15F, 22, 40);
                    this.getLevel().m_5594_((Player)null, this.getTarget().m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0F, 1.0F);
                    ParticleUtils.createSwirlParticleEffect(this.level, new GlowingParticleData(new Color(70, 160, 220), 1.0F, 40, 0.05F), this.getTarget().m_20182_().m_82520_((double)0.0F, -0.5, (double)0.0F), 1.5, 2.5, 75, 0.45F, -0.15F);
                    ParticleUtils.createSwirlParticleEffect(this.level, new GlowingParticleData(new Color(20, 80, 150), 1.0F, 40, 0.05F), this.getTarget().m_20182_().m_82520_((double)0.0F, -0.5, (double)0.0F), 0.5, 2.5, 75, 0.45F, 0.1F);
                    ParticleUtils.createVelocityParticle(this.level, new GlowingParticleData(new Color(20, 80, 150), 1.3F, 35, 0.0F), this.getTarget().m_20182_().m_82520_((double)0.0F, 1.2, (double)0.0F), 60, 2.0, 2.0, 2.0, 0.3);
                    // Resolved once per burst, so damage and crit are fixed before the element is
                    // applied.
                    DamageContext.DamageResult damageResult = this.context.resolve();
                    if (this.getTarget() instanceof LivingEntity) {
                        LivingEntity entity = (LivingEntity)this.getTarget();
                        ElementHandler.addElement(this.player, entity, Element.HYDRO, damageResult.damage(), 200, true, damageResult.isCrit());
                    }
                }
            }

        }

        /**
         * Builds a path that spirals around startPos while rising linearly from start to end
         * height.
         */
        private ParticleUtils.EtherStreamPaths.StreamPath smoothSpiralWrapMath(double angleOffset) {
            return (t, startPos, endPos) -> {
                double traceY = startPos.f_82480_ + (endPos.f_82480_ - startPos.f_82480_) * t;
                // The width is 0.15 at both ends and peaks at 1.5 halfway (t = 0.5).
                double volumeWidthCurve = Math.sin(t * Math.PI) * 1.35 + 0.15;
                // Each stream sweeps 0.85π (about 153°) around the column over its length.
                double wrapAngle = angleOffset - t * Math.PI * 0.85;
                double cx = startPos.f_82479_ + Math.cos(wrapAngle) * volumeWidthCurve;
                double cz = startPos.f_82481_ + Math.sin(wrapAngle) * volumeWidthCurve;
                return new Vec3(cx, traceY, cz);
            };
        }
    }

    public static class OceanCleaverSpell extends ActiveSpell {
        public OceanCleaverSpell(String spellId, Level level, Vec3 pos, Player player, Entity target, DamageContext context, int maxAge) {
            super(spellId, level, pos, player, target, context, maxAge);
        }

        @Override
        public void tick() {
            super.tick();
            Player player = this.getPlayer();
            // Without a target nothing runs, on either side, including the visuals.
            if (this.getTarget() == null) {
                return;
            }

            // Anchors at the target's x/z and the bottom y of its m_20191_ box, so the line lies
            // at the target's feet.
            Vec3 targetPos = new Vec3(this.getTarget().m_20185_(), this.getTarget().m_20191_().f_82289_, this.getTarget().m_20189_());
            Vec3 direction = targetPos.m_82546_(player.m_20182_());
            // The y component is dropped so the cleave line stays horizontal.
            direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
            // This is the fallback for when the flattened direction comes out zero, e.g. with the
            // target straight above or below the player.
            if (direction.m_82556_() == 0.0) {
                direction = player.m_20154_();
                direction = new Vec3(direction.f_82479_, (double)0.0F, direction.f_82481_).m_82541_();
            }

            // These are the two horizontal perpendiculars of direction. (-z, 0, x) and (z, 0, -x)
            // point to opposite sides.
            Vec3 rightDir = new Vec3(-direction.f_82481_, (double)0.0F, direction.f_82479_).m_82541_();
            Vec3 leftDir = new Vec3(direction.f_82481_, (double)0.0F, -direction.f_82479_).m_82541_();
            double mobWidth = this.getTarget().m_20205_();
            // The line is at least 4 long. For example, width 2 gives 7, centred on targetPos, so
            // startPos and endPos are each distance/2 away.
            double distance = Math.max((double)4.0F, mobWidth * 3.5);
            Vec3 startPos = targetPos.m_82546_(direction.m_82490_(distance / (double)2.0F));
            Vec3 endPos = targetPos.m_82549_(direction.m_82490_(distance / (double)2.0F));
            double gap = 0.1;
            double halfGap = gap / (double)2.0F;
            // Particles scatter across 0..lineWidth out from the centre on each side. lineWidth is
            // at least 1.
            double lineWidth = Math.max((double)1.0F, mobWidth * 0.8);
            if (this.level.f_46443_ && this.age == 2) {
                double[] radii = new double[]{1.8, 1.6, 1.4};
                double[] yOffsets = new double[]{0.1, 0.8, (double)1.5F};
                double[] heights = new double[]{2.2, 2.7, 3.2};

                for(int ring = 0; ring < 3; ++ring) {
                    double radius = radii[ring];
                    double yOff = yOffsets[ring];
                    double height = heights[ring];
                    ParticleUtils.SoftHydroRender.WaterMesh waterMesh = new ParticleUtils.SoftHydroRender.WaterMesh(this.pos, new Color(70, 160, 220), false, 0.05F, (mesh, progress) -> {
                        mesh.arc = 6.283185307179586;
                        mesh.wobbleAmplitude = 0.08;
                        mesh.wobbleFrequency = 4.0;
                        mesh.radiusX = (float)radius;
                        mesh.radiusZ = (float)radius;
                        mesh.innerColor = new Color(200, 240, 255);
                        mesh.coreThickness = 0.08F;
                        float result = (float)(yOff + (height - yOff) * Math.sin(progress * Math.PI * 0.5));
                        mesh.mainHeight = result;
                        mesh.trailHeight = result - 1.0F;
                        mesh.rotation = progress * 0.3;
                        mesh.coreAlpha = 0.8F;
                        mesh.edgeAlpha = 0.25F;
                        mesh.trailAlpha = 0.0F;
                    });
                    ParticleUtils.SoftHydroRender.addMesh(waterMesh);
                }
            }

            if (!this.level.f_46443_) {
                // The line is drawn progressively over ages 1..10, one tenth per tick.
                if (this.age >= 1 && this.age <= 10) {
                    if (this.age == 1) {
                        this.getLevel().m_5594_((Player)null, BlockPos.m_274446_(startPos), SoundEvents.f_12277_, SoundSource.PLAYERS, 1.5F, 0.5F);
                    }

                    double prevProg = (double)(this.age - 1) / (double)10.0F;
                    double currProg = (double)this.age / (double)10.0F;
                    // Example: distance 4 gives 60 segments. Age 1 covers indices 0..6, and age 2
                    // covers 6..12. The range is inclusive, so each boundary index is drawn on two
                    // ticks.
                    int segments = (int)(distance * (double)15.0F);
                    int startIdx = (int)((double)segments * prevProg);
                    int endIdx = (int)((double)segments * currProg);

                    for(int i = startIdx; i <= endIdx; ++i) {
                        double t = (double)i / (double)segments;
                        Vec3 centerPoint = startPos.m_165921_(endPos, t).m_82520_((double)0.0F, 0.1, (double)0.0F);

                        for(int w = 0; w < 4; ++w) {
                            double widthOffset = this.level.f_46441_.m_188500_() * lineWidth;
                            float particleSize = 0.4F + this.level.f_46441_.m_188501_() * 0.2F;
                            Vec3 rPos = centerPoint.m_82549_(rightDir.m_82490_(halfGap + widthOffset));
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.HYDRO).getRGB(), particleSize, 12, 0.0F), rPos.f_82479_, rPos.f_82480_, rPos.f_82481_, (double)0.0F, 0.015, (double)0.0F));
                            Vec3 lPos = centerPoint.m_82549_(leftDir.m_82490_(halfGap + widthOffset));
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.HYDRO).getRGB(), particleSize, 12, 0.0F), lPos.f_82479_, lPos.f_82480_, lPos.f_82481_, (double)0.0F, 0.015, (double)0.0F));
                        }

                        // Only the leading point of this tick gets the white head sparks, pushed
                        // along direction.
                        if (i == endIdx) {
                            for(int p = 0; p < 3; ++p) {
                                Vec3 rHead = centerPoint.m_82549_(rightDir.m_82490_(halfGap + this.level.f_46441_.m_188500_() * lineWidth));
                                Vec3 lHead = centerPoint.m_82549_(leftDir.m_82490_(halfGap + this.level.f_46441_.m_188500_() * lineWidth));
                                Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(Color.WHITE, 0.35F, 8, 0.0F), rHead.f_82479_, rHead.f_82480_, rHead.f_82481_, direction.f_82479_ * 0.1, 0.05, direction.f_82481_ * 0.1));
                                Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(Color.WHITE, 0.35F, 8, 0.0F), lHead.f_82479_, lHead.f_82480_, lHead.f_82481_, direction.f_82479_ * 0.1, 0.05, direction.f_82481_ * 0.1));
                            }
                        }
                    }
                }

                // The wave and hit happen at age 12, two ticks after the line finishes.
                if (this.age == 12) {
                    ScreenShakeEntity.summonShake(this.level, targetPos, 14.0F, 0.08F, 20, 50);
                    this.getLevel().m_5594_((Player)null, BlockPos.m_274446_(targetPos), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0F, 0.8F);
                    this.getLevel().m_5594_((Player)null, BlockPos.m_274446_(targetPos), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, 1.2F);
                    int waveSegments = (int)(distance * (double)10.0F);

                    for(int i = 0; i <= waveSegments; ++i) {
                        double t = (double)i / (double)waveSegments;
                        Vec3 centerPoint = startPos.m_165921_(endPos, t).m_82520_((double)0.0F, 0.15, (double)0.0F);
                        // Ranges from 0 at the ends to 1 in the middle, so middle particles fly
                        // fastest. Base speed goes from 0.3 to 0.9, then is scaled by 1.0..1.3.
                        double crescentShape = Math.sin(t * Math.PI);

                        for(int w = 0; w < 3; ++w) {
                            double speed = (0.3 + crescentShape * 0.6) * (1.0 + this.level.f_46441_.m_188500_() * 0.3);
                            double upSpeed = 0.02 + 0.1 * this.level.f_46441_.m_188500_();
                            Color cRight = ElementsUtils.getRandomColorByElement(Element.HYDRO);
                            Color cLeft = ElementsUtils.getRandomColorByElement(Element.HYDRO);
                            Vec3 rStart = centerPoint.m_82549_(rightDir.m_82490_(halfGap));
                            Vec3 lStart = centerPoint.m_82549_(leftDir.m_82490_(halfGap));
                            float waveSize = 0.7F + this.level.f_46441_.m_188501_() * 0.2F;
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(cRight, waveSize, 20, 0.0F), rStart.f_82479_, rStart.f_82480_, rStart.f_82481_, rightDir.f_82479_ * speed, upSpeed, rightDir.f_82481_ * speed));
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(cLeft, waveSize, 20, 0.0F), lStart.f_82479_, lStart.f_82480_, lStart.f_82481_, leftDir.f_82479_ * speed, upSpeed, leftDir.f_82481_ * speed));
                        }
                    }

                    // Candidates come from a box around the block at the spell's pos, grown by
                    // radius. The caster is excluded.
                    List<LivingEntity> hitTargets = this.level.m_6443_(LivingEntity.class, (new AABB(new BlockPos((int)this.pos.f_82479_, (int)this.pos.f_82480_, (int)this.pos.f_82481_))).m_82400_(this.radius), (candidate) -> candidate != player && candidate.m_6084_());
                    // Resolved once, so every entity hit this tick takes the same damage and crit.
                    DamageContext.DamageResult damageResult = this.context.resolve();

                    for(LivingEntity entity : hitTargets) {
                        Vec3 entityPos = entity.m_20182_();
                        Vec3 lineVector = endPos.m_82546_(startPos);
                        // This is never zero, because distance is at least 4.
                        double lineLengthSqr = lineVector.m_82556_();
                        // The projection is clamped to [0, 1], so entities beyond either end
                        // measure to the nearest endpoint.
                        double t = Math.max((double)0.0F, Math.min((double)1.0F, entityPos.m_82546_(startPos).m_82526_(lineVector) / lineLengthSqr));
                        Vec3 closestPoint = startPos.m_82549_(lineVector.m_82490_(t));
                        // The reach is 2 at the ends and 5.5 at the middle (t = 0.5), giving a
                        // crescent-shaped hit area along the line.
                        double crescentReach = (double)2.0F + Math.sin(t * Math.PI) * 3.5;
                        if (closestPoint.m_82554_(entityPos) <= crescentReach) {
                            ElementHandler.addElement(player, entity, Element.HYDRO, damageResult.damage(), 200, true, damageResult.isCrit());
                            entity.m_20334_((double)0.0F, 0.4, (double)0.0F);
                            if (entity instanceof ServerPlayer) {
                                ServerPlayer player2 = (ServerPlayer)entity;
                                Networking.sendToClient(player2, new EntityVelocityPacket((double)0.0F, 0.4, (double)0.0F));
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Kept in its own client-only class so that client types such as Minecraft and
     * FadingSoundInstance load only on the client.
     */
    @OnlyIn(Dist.CLIENT)
    public static class ClientSpellSounds {
        public static void playFadingSound(SoundEvent sound, SoundSource source, Vec3 pos, float volume, float pitch, int totalDuration, int fadeDuration) {
            if (Minecraft.m_91087_().f_91073_ != null) {
                Minecraft.m_91087_().m_91106_().m_120367_(new FadingSoundInstance(sound, source, pos, volume, pitch, totalDuration, fadeDuration));
            }

        }
    }
}
