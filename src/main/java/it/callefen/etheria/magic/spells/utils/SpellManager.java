/*
 * Holds the registries of running spell effects, advances them each tick, and defines the concrete
 * spell classes that run as timed effects. Server spells are stored in SPELLS under keys with a
 * random suffix, and the caster's client is sent an S2CPacket tag with their starting state;
 * client spells go into SPELLS_CLIENT. SpellManager.tick advances only the spells whose level is
 * the given Level instance, choosing the map by the level's f_46443_ flag, and calls onRemove and
 * drops each spell once its age reaches maxAge. Each subclass does its work in tick(), keyed on
 * age values: server branches move entities, play world sounds, broadcast particle packets and
 * apply elemental damage through ElementHandler, while client branches draw local meshes, wings
 * and fading sounds. Many spells end themselves by setting age to maxAge, which SpellManager.tick
 * acts on straight after that tick() call returns.
 */
package it.callefen.etheria.magic.spells.utils;

import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.epicora.data.FadingSoundInstance;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.entities.FrostShackles;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.EtheriaParticles;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;
import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;

/**
 * Static holder for the two spell maps and for the spell subclasses; it keeps no instance state,
 * and every registry operation is one of its static methods.
 */
public class SpellManager {
    /**
     * Server-side running spells. Each key is the caster's m_20149_ string, an underscore, the
     * spellId and a random float, so several casts of the same spell by the same player can
     * coexist. A ConcurrentHashMap allows tick to remove entries through its entry iterator
     * without a ConcurrentModificationException, even if a spell is added while the loop runs.
     */
    private static final Map<String, ActiveSpell> SPELLS = new ConcurrentHashMap<>();
    /**
     * Client-side spells, keyed by the caster's m_20149_ string, an underscore and the spellId
     * with no random part. Adding a second client spell with the same player string and spellId
     * replaces the earlier entry, and the replaced spell is dropped without its onRemove being
     * called.
     */
    private static final Map<String, ActiveSpell> SPELLS_CLIENT = new ConcurrentHashMap<>();

    /**
     * Advances every spell that belongs to this Level: the client map when level.f_46443_ is set,
     * otherwise the server map. The age check comes after tick(), so a spell that sets its own age
     * to maxAge inside tick is finished in the same pass. Example: maxAge 40, age 39 before the
     * call; if tick leaves age at 40, onRemove runs and the entry is removed immediately.
     */
    public static void tick(Level level) {
        if (level.f_46443_) {
            Iterator<Map.Entry<String, ActiveSpell>> iterator = SPELLS_CLIENT.entrySet().iterator();

            while(iterator.hasNext()) {
                ActiveSpell spell = iterator.next().getValue();
                // Reference comparison on the Level object: a spell only advances when its own
                // level instance is passed in, so with several levels loaded each spell is ticked
                // once per pass of its own level and skipped by the others.
                if (spell.level == level) {
                    spell.tick();
                    if (spell.age >= spell.maxAge) {
                        // onRemove runs before the entry leaves the map, so a spell's cleanup
                        // still happens while it is registered; the removal itself goes through
                        // the iterator, which the concurrent map view supports.
                        spell.onRemove();
                        iterator.remove();
                    }
                }
            }
        } else {
            // Same loop as the client branch, over SPELLS; the two maps are never mixed within one
            // call.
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

    /**
     * Registers a client copy under player-string plus "_" plus spellId; see SPELLS_CLIENT for
     * what happens when that key is already present.
     */
    public static void addClientSpell(ActiveSpell spell) {
        SPELLS_CLIENT.put(spell.player.m_20149_() + "_" + spell.spellId, spell);
    }

    /**
     * Stores the spell in SPELLS and, when its caster is a ServerPlayer, sends that caster's
     * client an S2CPacket with code 1231 and a tag holding age, maxAge, radius, spellId, position
     * and, if present, the target's id. Nothing is sent for other casters, and no packet goes to
     * other nearby players.
     */
    public static void addSpell(ActiveSpell spell) {
        // The random float appended after the spellId keeps keys distinct, e.g.
        // "<player>_fireball0.7312"; removeSpell still finds such keys because they all begin with
        // the player part and the underscore.
        SPELLS.put(spell.player.m_20149_() + "_" + spell.spellId + RandomUtils.random().nextFloat(), spell);
        if (spell.player instanceof ServerPlayer) {
            ServerPlayer player = (ServerPlayer)spell.player;
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("age", spell.age);
            // targetId is only written when the spell has a target, so a tag for a targetless
            // spell simply lacks that key.
            if (spell.getTarget() != null) {
                tag.m_128405_("targetId", spell.getTarget().m_19879_());
            }

            tag.m_128405_("maxAge", spell.maxAge);
            // radius is written as a float and the three position parts as doubles, one key per
            // axis.
            tag.m_128350_("radius", spell.radius);
            tag.m_128359_("spellId", spell.spellId);
            tag.m_128347_("posX", spell.pos.f_82479_);
            tag.m_128347_("posY", spell.pos.f_82480_);
            tag.m_128347_("posZ", spell.pos.f_82481_);
            // The packet goes to the caster alone through Networking.sendToClient.
            Networking.sendToClient(player, new S2CPacket(tag, 1231));
        }

    }

    /**
     * Removes from SPELLS every entry whose key starts with the UUID text followed by "_", which
     * matches the layout addSpell builds when the caster's m_20149_ string equals that text.
     * Entries are discarded directly, so onRemove does not run for them, and SPELLS_CLIENT is not
     * touched.
     */
    public static void removeSpell(UUID uuid) {
        SPELLS.keySet().removeIf(key -> key.startsWith(uuid + "_"));
    }

    // Runs only on the physical client; does nothing on a dedicated server.
    public static void playFadingSound(SoundEvent sound, SoundSource source, Vec3 pos, float volume, float pitch, int totalDuration, int fadeDuration) {
        // The nested supplier lets DistExecutor resolve ClientSpellSounds only on the client, so
        // code shared with the server can call this method without loading client-only classes
        // there.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSpellSounds.playFadingSound(sound, source, pos, volume, pitch, totalDuration, fadeDuration));
    }

    /**
     * Hydro lift on a single target. At age 1 the client draws three spiral ether streams and
     * three rising water rings, while the server launches the target straight up, plays a sound
     * and sends a vertical beam to players tracking the chunk. At age 12 the server adds a screen
     * shake, swirls and a particle burst, rolls the damage and applies HYDRO to a living target.
     * Without a target, tick does nothing past super.tick.
     */
    public static class DecompressionSpell extends ActiveSpell {
        public DecompressionSpell(String spellId, Level level, Vec3 pos, Player player, Entity target, DamageContext context, int maxAge) {
            super(spellId, level, pos, player, target, context, maxAge);
        }

        @Override
        public void tick() {
            super.tick();
            // Client visuals are created once, at age 1, anchored half a block below the target's
            // position.
            if (this.level.f_46443_ && this.getTarget() != null && this.age == 1) {
                Vec3 pos = this.getTarget().m_20182_().m_82520_(0, -0.5, 0.0);

                for(int j = 0; j < 3; ++j) {
                    // The three streams start 120° apart (phase 0, 2π/3 and 4π/3) and each runs
                    // from the anchor to 5 blocks above it along a spiral from
                    // smoothSpiralWrapMath, so they wrap around the target without overlapping.
                    double orbitPhase = j * 2 * Math.PI / 3;
                    ParticleUtils.EtherStream.StreamManager.spawn(new ParticleUtils.EtherStream(pos, pos.m_82520_(0.0, 5.0, 0.0), new Color(70, 160, 220), 3.0F, 0.15F, 30.0F, 38, 0.0F, 0.5F, smoothSpiralWrapMath(orbitPhase), this.level.m_46472_()));
                }

                // Three stacked rings: ring i keeps radius radii[i] and its height rises from
                // yOffsets[i] to heights[i]; ring 0 has radius 1.8 and climbs from 0.1 to 2.2,
                // ring 2 has radius 1.4 and climbs from 1.5 to 3.2.
                double[] radii = new double[]{1.8, 1.6, 1.4};
                double[] yOffsets = new double[]{0.1, 0.8, 1.5};
                double[] heights = new double[]{2.2, 2.7, 3.2};

                for(int ring = 0; ring < 3; ++ring) {
                    double radius = radii[ring];
                    double yOff = yOffsets[ring];
                    double height = heights[ring];
                    // The lambda is called with a progress value and sets the mesh shape for that
                    // moment; it captures radius, yOff and height from this loop iteration, so
                    // each of the three meshes keeps its own values.
                    ParticleUtils.SoftHydroRender.WaterMesh waterMesh = new ParticleUtils.SoftHydroRender.WaterMesh(pos, new Color(70, 160, 220), false, 0.05F, (mesh, progress) -> {
                        mesh.arc = 6.283185307179586;
                        mesh.wobbleAmplitude = 0.08;
                        mesh.wobbleFrequency = 4.0;
                        mesh.radiusX = (float)radius;
                        mesh.radiusZ = (float)radius;
                        mesh.innerColor = new Color(200, 240, 255);
                        mesh.coreThickness = 0.08F;
                        // sin(progress·π/2) gives an ease-out rise: height starts at yOff, is
                        // about 71% of the way up at progress 0.5, and reaches height at 1. For
                        // ring 0 at 0.5: 0.1 + 2.1·0.707 ≈ 1.58.
                        float result = (float)(yOff + (height - yOff) * Math.sin(progress * Math.PI * 0.5));
                        mesh.mainHeight = result;
                        // The trail height follows one block below the main height, but with
                        // trailAlpha set to 0 it is drawn fully transparent.
                        mesh.trailHeight = result - 1.0F;
                        mesh.rotation = progress * 0.3;
                        mesh.coreAlpha = 0.8F;
                        mesh.edgeAlpha = 0.25F;
                        mesh.trailAlpha = 0.0F;
                    });
                    ParticleUtils.SoftHydroRender.addMesh(waterMesh);
                }
            }

            // Server-side effects, split by age: the launch at age 1 and the burst with damage at
            // age 12; ages in between do nothing here.
            if (!this.level.f_46443_ && this.getTarget() != null) {
                if (this.age == 1) {
                    // The launch vector (0, 1, 0) is given to m_20334_ on the target, and a player
                    // target is also sent the same vector in an EntityVelocityPacket so their own
                    // client applies the launch.
                    this.getTarget().m_20334_(0.0, 1.0, 0.0);
                    if (this.getTarget() instanceof ServerPlayer) {
                        ServerPlayer player = (ServerPlayer)this.getTarget();
                        Networking.sendToClient(player, new EntityVelocityPacket(0.0, 1.0, 0.0));
                    }

                    this.getLevel().m_5594_(null, this.getTarget().m_20183_(), SoundEvents.f_12277_, SoundSource.PLAYERS, 2.0F, 1.0F);
                    // The beam runs from half a block below to six blocks above the target, a
                    // 6.5-block column, with the HYDRO start and end colors from ElementsUtils.
                    BeamData data = new BeamData(this.getTarget().m_20182_().m_82520_(0.0, -0.5, 0.0), this.getTarget().m_20182_().m_82520_(0.0, 6.0, 0.0), ElementsUtils.getColorByElement(Element.HYDRO), ElementsUtils.getEndColorByElement(Element.HYDRO), 1.2F, 45, BeamData.BeamStyle.CROSS_LATERAL, 1.0F, 0.0F);
                    // The beam is sent through the ethecore networking to clients tracking the
                    // chunk that holds the beam's origin.
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(this.level, new ChunkPos(BlockPos.m_274446_(data.getOrigin()))), new VFXSpawnPacket(data));
                }

                if (this.age == 12) {
                    // At age 12 the burst: shake and sound at the target, an outer swirl of radius
                    // 1.5 and an inner one of radius 0.5 in two blues, and a velocity burst of 60
                    // particles 1.2 above the target.
                    ScreenShakeEntity.summonShake(this.level, this.getTarget().m_20182_(), 10.0F, 0.15F, 22, 40);
                    this.getLevel().m_5594_(null, this.getTarget().m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0F, 1.0F);
                    ParticleUtils.createSwirlParticleEffect(this.level, new GlowingParticleData(new Color(70, 160, 220), 1.0F, 40, 0.05F), this.getTarget().m_20182_().m_82520_(0.0, -0.5, 0.0), 1.5, 2.5, 75, 0.45F, -0.15F);
                    ParticleUtils.createSwirlParticleEffect(this.level, new GlowingParticleData(new Color(20, 80, 150), 1.0F, 40, 0.05F), this.getTarget().m_20182_().m_82520_(0.0, -0.5, 0.0), 0.5, 2.5, 75, 0.45F, 0.1F);
                    ParticleUtils.createVelocityParticle(this.level, new GlowingParticleData(new Color(20, 80, 150), 1.3F, 35, 0.0F), this.getTarget().m_20182_().m_82520_(0.0, 1.2, 0.0), 60, 2.0, 2.0, 2.0, 0.3);
                    // Damage is rolled once here; a target that is not a LivingEntity still gets
                    // the visuals and the launch but no element application.
                    DamageContext.DamageResult damageResult = this.context.resolve();
                    if (this.getTarget() instanceof LivingEntity) {
                        LivingEntity entity = (LivingEntity)this.getTarget();
                        // HYDRO is applied with the rolled damage and its crit flag, with the
                        // spell's caster as the source.
                        ElementHandler.addElement(this.player, entity, Element.HYDRO, damageResult.damage(), 200, true, damageResult.isCrit());
                    }
                }
            }

        }

        /**
         * Builds the path function for one ether stream. For t from 0 to 1 the height moves
         * linearly from start Y to end Y, while the point circles the start's X/Z column at radius
         * sin(tπ)·1.35 + 0.15, which is 0.15 at both ends and 1.5 in the middle, and its angle
         * falls by 0.85π from angleOffset. End X and Z are never read. Example: offset 0, t = 0.5
         * gives radius 1.5 at angle −0.425π, halfway up.
         */
        private ParticleUtils.EtherStreamPaths.StreamPath smoothSpiralWrapMath(double angleOffset) {
            return (t, startPos, endPos) -> {
                double traceY = startPos.f_82480_ + (endPos.f_82480_ - startPos.f_82480_) * t;
                double volumeWidthCurve = Math.sin(t * Math.PI) * 1.35 + 0.15;
                double wrapAngle = angleOffset - t * Math.PI * 0.85;
                double cx = startPos.f_82479_ + Math.cos(wrapAngle) * volumeWidthCurve;
                double cz = startPos.f_82481_ + Math.sin(wrapAngle) * volumeWidthCurve;
                return new Vec3(cx, traceY, cz);
            };
        }
    }

    /**
     * Hydro slash through a target. A line of length max(4, 3.5 × target width) runs through the
     * target along the flattened caster-to-target direction. Over ages 1 to 10 the server draws it
     * progressively with particle pairs on both sides of a thin center gap; at age 12 it sends a
     * crescent wave, shakes, plays sounds and damages living entities close enough to the line.
     * The client adds three rising water rings at the spell position at age 2.
     */
    public static class OceanCleaverSpell extends ActiveSpell {
        public OceanCleaverSpell(String spellId, Level level, Vec3 pos, Player player, Entity target, DamageContext context, int maxAge) {
            super(spellId, level, pos, player, target, context, maxAge);
        }

        @Override
        public void tick() {
            super.tick();
            Player player = this.getPlayer();
            // Without a target nothing below runs, including the client rings, since the line is
            // built from the target's position.
            if (this.getTarget() == null) {
                return;
            }

            // The line is placed at the target's X and Z, with Y taken from the f_82289_ of its
            // bounding box rather than its position Y.
            Vec3 targetPos = new Vec3(this.getTarget().m_20185_(), this.getTarget().m_20191_().f_82289_, this.getTarget().m_20189_());
            Vec3 direction = targetPos.m_82546_(player.m_20182_());
            // Y is dropped before normalizing so the slash stays horizontal whatever the height
            // difference between caster and target.
            direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
            // If caster and target share X and Z, the flattened vector normalizes to zero; the
            // caster's m_20154_ vector, flattened the same way, is used instead.
            if (direction.m_82556_() == 0.0) {
                direction = player.m_20154_();
                direction = new Vec3(direction.f_82479_, 0.0, direction.f_82481_).m_82541_();
            }

            // The two horizontal perpendiculars of direction (rotated ±90°), used to spread
            // particles to both sides of the center line.
            Vec3 rightDir = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_).m_82541_();
            Vec3 leftDir = new Vec3(direction.f_82481_, 0.0, -direction.f_82479_).m_82541_();
            double mobWidth = this.getTarget().m_20205_();
            // Line length is at least 4 blocks, otherwise 3.5 × target width; a 2-wide target
            // gives 7. startPos and endPos sit half of that before and past the target.
            double distance = Math.max(4.0, mobWidth * 3.5);
            Vec3 startPos = targetPos.m_82546_(direction.m_82490_(distance / 2.0));
            Vec3 endPos = targetPos.m_82549_(direction.m_82490_(distance / 2.0));
            // A 0.1 gap leaves 0.05 on each side of the center line where no particle starts.
            double gap = 0.1;
            double halfGap = gap / 2.0;
            // Each side spreads particles up to lineWidth beyond the gap: at least 1 block,
            // otherwise 0.8 × target width.
            double lineWidth = Math.max(1.0, mobWidth * 0.8);
            // Client rings are drawn once at age 2 around this.pos, with the same layout and
            // easing as DecompressionSpell's rings.
            if (this.level.f_46443_ && this.age == 2) {
                double[] radii = new double[]{1.8, 1.6, 1.4};
                double[] yOffsets = new double[]{0.1, 0.8, 1.5};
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
                // Ages 1 to 10 each draw one tenth of the line, so the slash travels from startPos
                // to endPos over ten ticks.
                if (this.age >= 1 && this.age <= 10) {
                    if (this.age == 1) {
                        this.getLevel().m_5594_(null, BlockPos.m_274446_(startPos), SoundEvents.f_12277_, SoundSource.PLAYERS, 1.5F, 0.5F);
                    }

                    // Worked example for distance 4: segments = 60; at age 3, prevProg 0.2 and
                    // currProg 0.3 give indices 12 to 18. Both ends are inclusive, so each
                    // boundary index is drawn on two consecutive ticks.
                    double prevProg = (double)(this.age - 1) / 10.0;
                    double currProg = (double)this.age / 10.0;
                    int segments = (int)(distance * 15.0);
                    int startIdx = (int)((double)segments * prevProg);
                    int endIdx = (int)((double)segments * currProg);

                    for(int i = startIdx; i <= endIdx; ++i) {
                        double t = (double)i / (double)segments;
                        // The sample point at fraction t of the line, raised 0.1 above it.
                        Vec3 centerPoint = startPos.m_165921_(endPos, t).m_82520_(0.0, 0.1, 0.0);

                        // Four particle pairs per sample point; each pair uses one random width
                        // offset and size, mirrored to the right and left sides, with a slight
                        // upward drift.
                        for(int w = 0; w < 4; ++w) {
                            double widthOffset = this.level.f_46441_.m_188500_() * lineWidth;
                            float particleSize = 0.4F + this.level.f_46441_.m_188501_() * 0.2F;
                            Vec3 rPos = centerPoint.m_82549_(rightDir.m_82490_(halfGap + widthOffset));
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.HYDRO).getRGB(), particleSize, 12, 0.0F), rPos.f_82479_, rPos.f_82480_, rPos.f_82481_, 0.0, 0.015, 0.0));
                            Vec3 lPos = centerPoint.m_82549_(leftDir.m_82490_(halfGap + widthOffset));
                            Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.HYDRO).getRGB(), particleSize, 12, 0.0F), lPos.f_82479_, lPos.f_82480_, lPos.f_82481_, 0.0, 0.015, 0.0));
                        }

                        // Only the newest point of this tick gets the three white head sparks per
                        // side, moving forward along direction with a small lift.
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

                // Age 12 follows the ten drawing ticks, leaving age 11 without server effects.
                if (this.age == 12) {
                    ScreenShakeEntity.summonShake(this.level, targetPos, 14.0F, 0.08F, 20, 50);
                    this.getLevel().m_5594_(null, BlockPos.m_274446_(targetPos), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0F, 0.8F);
                    this.getLevel().m_5594_(null, BlockPos.m_274446_(targetPos), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, 1.2F);
                    // Ten wave samples per block; a 4-block line gives 40 intervals and 41 points.
                    int waveSegments = (int)(distance * 10.0);

                    for(int i = 0; i <= waveSegments; ++i) {
                        double t = (double)i / (double)waveSegments;
                        Vec3 centerPoint = startPos.m_165921_(endPos, t).m_82520_(0.0, 0.15, 0.0);
                        // crescentShape is 0 at the ends and 1 at the middle, so middle particles
                        // fly out fastest: base speed goes from 0.3 to 0.9, then is scaled by a
                        // random 1.0 to 1.3.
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

                    // Candidates are living entities in a box around the block at this.pos grown
                    // by radius, other than the caster and passing m_6084_; the distance test
                    // below decides who is actually hit.
                    List<LivingEntity> hitTargets = this.level.m_6443_(LivingEntity.class, (new AABB(new BlockPos((int)this.pos.f_82479_, (int)this.pos.f_82480_, (int)this.pos.f_82481_))).m_82400_(this.radius), (candidate) -> candidate != player && candidate.m_6084_());
                    // One damage roll shared by every victim of this wave, so all hits have the
                    // same damage and crit flag.
                    DamageContext.DamageResult damageResult = this.context.resolve();

                    for(LivingEntity entity : hitTargets) {
                        Vec3 entityPos = entity.m_20182_();
                        Vec3 lineVector = endPos.m_82546_(startPos);
                        double lineLengthSqr = lineVector.m_82556_();
                        // Projects the entity onto the segment: t is the clamped fraction along
                        // startPos→endPos, so entities beyond either end measure from that end
                        // point. lineLengthSqr is the square of distance, which is at least 16, so
                        // the division never sees zero.
                        double t = Math.max(0.0, Math.min(1.0, entityPos.m_82546_(startPos).m_82526_(lineVector) / lineLengthSqr));
                        Vec3 closestPoint = startPos.m_82549_(lineVector.m_82490_(t));
                        // Allowed distance grows from 2 at the ends to 5.5 at the middle, giving a
                        // crescent-shaped hit area: an entity 4 blocks from the middle point is
                        // hit, one 4 blocks from an end is not.
                        double crescentReach = 2.0 + Math.sin(t * Math.PI) * 3.5;
                        if (closestPoint.m_82554_(entityPos) <= crescentReach) {
                            ElementHandler.addElement(player, entity, Element.HYDRO, damageResult.damage(), 200, true, damageResult.isCrit());
                            // A hit entity gets a 0.4 upward vector, mirrored to a player victim's
                            // client with an EntityVelocityPacket.
                            entity.m_20334_(0.0, 0.4, 0.0);
                            if (entity instanceof ServerPlayer) {
                                ServerPlayer hitPlayer = (ServerPlayer)entity;
                                Networking.sendToClient(hitPlayer, new EntityVelocityPacket(0.0, 0.4, 0.0));
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Client-only holder, marked with OnlyIn, so the Minecraft client classes are referenced only
     * from here and reached through DistExecutor in SpellManager.playFadingSound.
     */
    @OnlyIn(Dist.CLIENT)
    public static class ClientSpellSounds {
        /**
         * Queues a FadingSoundInstance with the given sound, position, volume, pitch, total
         * duration and fade duration; does nothing while Minecraft.m_91087_().f_91073_ is null.
         */
        public static void playFadingSound(SoundEvent sound, SoundSource source, Vec3 pos, float volume, float pitch, int totalDuration, int fadeDuration) {
            if (Minecraft.m_91087_().f_91073_ != null) {
                Minecraft.m_91087_().m_91106_().m_120367_(new FadingSoundInstance(sound, source, pos, volume, pitch, totalDuration, fadeDuration));
            }

        }
    }


  /**
   * Water dash effect centred on the caster. Each tick the server sprays particles against the
   * dash direction, adds swirls and light shakes, and every living entity that enters the box
   * around the caster is hit once with HYDRO and kicked sideways, away from the dash line. The
   * spell ends when the caster is gone, or after age 3 on the contact condition at its end;
   * onRemove then plays the closing burst.
   */
  public static class RiptidePushSpell extends ActiveSpell {

    /**
     * UUIDs already hit in this spell; each entity takes the hit at most once, since the set is
     * never cleared.
     */
    private Set<UUID> hitTargets = new HashSet<>();
    /**
     * Sets the size of the particle cloud and how far the caster's bounding box is grown for the
     * hit search.
     */
    private final float hitRadius;
    /**
     * Stored as passed in, without normalizing; the backward drift of the particles scales with
     * its length, while the kick side uses a normalized perpendicular.
     */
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
      // This spell has no target entity, so null is passed to the base constructor.
      super(spellId, level, pos, owner, null, context, maxAge);
      this.hitRadius = hitRadius;
      this.direction = direction;
      this.hitTargets = new HashSet<>();
    }

    @Override
    public void tick() {
      super.tick();
      Player player = getPlayer();
      // A missing caster, or one failing m_6084_, ends the spell at once through the age check in
      // SpellManager.tick.
      if (player == null || !player.m_6084_()) {
        age = maxAge;
        return;
      }

      // Effect center at half of the caster's m_20206_ above their position.
      Vec3 centerPos = player
        .m_20182_()
        .m_82520_(0, player.m_20206_() / 2.0, 0);

      // Effetto visivo
      if (!level.f_46443_) {
        // Particelle spinte in direzione opposta allo scatto
        for (int i = 0; i < 6; i++) {
          // Each offset is uniform in ±0.4 × hitRadius, so with hitRadius 3 the particles fill a
          // 2.4-block cube around the center.
          double offsetX =
            (level.f_46441_.m_188500_() - 0.5) * hitRadius * 0.8;
          double offsetY =
            (level.f_46441_.m_188500_() - 0.5) * hitRadius * 0.8;
          double offsetZ =
            (level.f_46441_.m_188500_() - 0.5) * hitRadius * 0.8;

          Vec3 particlePos = centerPos.m_82520_(offsetX, offsetY, offsetZ);
          // Particle velocity is −0.3 × direction, so they drift opposite the dash.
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
          // A swirl on every even age, sized 0.8 × hitRadius.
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
          // A light shake on every fourth age at the caster's center.
          ScreenShakeEntity.summonShake(level, centerPos, 10f, 0.02f, 5, 30);
        }
      }

      // Cerca entità nel raggio
      AABB searchBox = player.m_20191_().m_82400_(hitRadius);
      // The hit search and the loop below are not limited to the server; only the sounds and
      // particles inside the loop are.
      List<LivingEntity> targets = level.m_45976_(
        LivingEntity.class,
        searchBox
      );

      // Horizontal perpendicular of direction; the sign of each target's dot product with it
      // chooses which way that target is kicked.
      Vec3 perpendicular = new Vec3(
        -direction.f_82481_,
        0,
        direction.f_82479_
      ).m_82541_();

      for (LivingEntity target : targets) {
        // Skips the caster and anyone already in hitTargets, so later ticks ignore entities that
        // were hit before.
        if (target == player || hitTargets.contains(target.m_20148_())) {
          continue;
        }

        hitTargets.add(target.m_20148_());

        // Damage is rolled per target, so victims of the same tick can get different damage and
        // crit results.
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
        // A positive dot means the target lies on the perpendicular's side and is kicked further
        // that way; zero or negative picks the other side. Example: direction (1, 0, 0) gives
        // perpendicular (0, 0, 1); a target at +Z gets kickDirection 1.
        double kickDirection = dot > 0 ? 1 : -1;

        double kickPower = 0.8f;
        // m_147240_ receives strength 0.8 and the chosen side vector, then 0.2 is added to the
        // target's vertical motion; the combined result is what a player target's client receives.
        target.m_147240_(
          kickPower,
          perpendicular.f_82479_ * kickDirection,
          perpendicular.f_82481_ * kickDirection
        );
        target.m_20256_(target.m_20184_().m_82520_(0, 0.2, 0));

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

        // Sounds and the velocity particle burst at the target are server-only.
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
        // The age above 3 means contact during the first three ages does not end the spell; the
        // end itself happens through SpellManager.tick's age check.
        age = maxAge;
      }
    }

    /**
     * Closing burst at the caster's last position. The server plays two sounds, shakes, and then
     * spawns the splash swirl; the client adds an expanding dome mesh and returns before the swirl
     * code.
     */
    @Override
    public void onRemove() {
      Player player = getPlayer();
      // Without a caster nothing is played on either side.
      if (player == null) return;

      Vec3 finalPos = player.m_20182_().m_82520_(0, 0.1, 0);

      if (!level.f_46443_) {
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
      }

      // Effetto dome 3D all'impatto
      if (level.f_46443_) {
      ParticleUtils.SoftHydroRender.WaterMesh impactWave =
        new ParticleUtils.SoftHydroRender.WaterMesh(
          finalPos,
          new Color(70, 160, 220),
          true,
          0.08f,
          (mesh, age) -> {
            // Here age is the mesh lambda's progress argument, not the spell's age field. The
            // radius grows as 1 + age × 1.5 × hitRadius while thickness and both alphas fall
            // linearly to 0; with hitRadius 2 and progress 0.5 the radius is 2.5 and the core
            // alpha 0.4.
            mesh.arc = Math.PI * 2;
            mesh.wobbleAmplitude = 0.1;
            mesh.wobbleFrequency = 3.0;

            float scale = 1.0f + (age * hitRadius * 1.5f);
            mesh.radiusX = scale;
            mesh.radiusZ = scale;

            mesh.innerColor = new Color(200, 240, 255);
            mesh.coreThickness = 0.2f * (1.0f - age);
            mesh.coreAlpha = 0.8f * (1.0f - age);
            mesh.edgeAlpha = 0.4f * (1.0f - age);
          }
        );
      ParticleUtils.SoftHydroRender.addMesh(impactWave);
      // The client returns here, so the splash swirl below is spawned only by the server.
      return;
      }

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

  /**
   * Dome that follows the caster. At age 1 it blasts every living entity within radius outward
   * with ENIGMA damage; from then on the server pushes entities inside the radius outward every
   * tick and deals 90% of the tick's roll to each at most once per 10-tick cooldown, while the
   * client draws two domes in the ENIGMA and SOURCE colors. The caster and entities passing
   * m_7307_ with the caster are excluded.
   */
  public static class SingularDomeSpell extends ActiveSpell {

    /**
     * Entities hit by the opening blast, each stored with 0.
     */
    private final Map<LivingEntity, Integer> knockedEntities =
      new ConcurrentHashMap<>();
    /**
     * Remaining cooldown ticks per entity for the continuous damage; keys are entity objects, so
     * the same entity instance is matched on later ticks.
     */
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
      // The hit radius is stored in the inherited radius field, which also sets the size of the
      // domes drawn on the client.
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

      // Rolled every tick, even when nothing is hit; without a context the result is 1.0 damage,
      // no crit.
      DamageContext.DamageResult damage =
        context == null
          ? new DamageContext.DamageResult(1.0f, false)
          : context.resolve();

      // Zap iniziale
      if (age == 1) {
        // The activation sounds, shake and particle ring are server-only; the blast below runs on
        // both sides.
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

          // 80 rays at 4.5° spacing: gold (SOURCE color) moving at 0.8 and purple (ENIGMA color)
          // at 0.5, so the two rings separate as they expand.
          Color gold = ElementsUtils.getColorByElement(Element.SOURCE);
          Color purple = ElementsUtils.getColorByElement(Element.ENIGMA);

          for (int i = 0; i < particleCount; i++) {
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
        // The query box is a cube of half-size radius; the distance check below trims it to a
        // sphere.
        List<LivingEntity> targets = level.m_6443_(
          LivingEntity.class,
          initialBox,
          e -> e != player && !e.m_7307_(player) && e.m_6084_()
        );

        for (LivingEntity target : targets) {
          double distSq = target.m_20238_(pos);
          // Squared comparison against radius², e.g. radius 5 accepts distSq up to 25.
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
            // A target exactly at the dome center has no direction away from it, so a random
            // horizontal direction is chosen instead.
            if (knockDir.m_82556_() == 0) {
              knockDir = new Vec3(
                level.f_46441_.m_188500_() - 0.5,
                0,
                level.f_46441_.m_188500_() - 0.5
              ).m_82541_();
            }

            // Strong opening knockback: 1.7 along the outward direction plus 0.4 upward.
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

            // Recorded with 0 in knockedEntities.
            knockedEntities.put(target, 0);

            // Effetto collision
            if (!level.f_46443_) {
              // Block-chip particles at the target's mid height, sent only from the server,
              // drifting along the knock direction.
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
        // Client draws both domes every age while the spell runs.
        if (level.f_46443_) {
          // Cupola della zona sicura
          ParticleUtils.drawSafeZone(
            level,
            pos,
            radius,
            ElementsUtils.getColorByElement(Element.ENIGMA),
            age
          );

          // Second dome in the SOURCE color with its age shifted by 60, so its animation phase
          // differs from the ENIGMA dome.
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

          // Continuous damage is 90% of this tick's roll, e.g. 10 becomes 9.
          float damageHp = damage.damage() * 0.9f;
          for (LivingEntity entity : nearbyEntities) {
            double distSq = entity.m_20238_(pos);
            if (distSq <= radius * radius) {
              // Spingi fuori
              Vec3 pushDir = entity.m_20182_().m_82546_(pos).m_82541_();
              // An entity exactly at the center is pushed along +X.
              if (pushDir.m_82556_() == 0) {
                pushDir = new Vec3(1, 0, 0);
              }

              // Push grows toward the center: 0.4 at the edge plus 0.5 per block inside. Radius 5
              // and an entity 1 block from the center give 0.4 + 4 × 0.5 = 2.4.
              double pushStrength = 0.4 + (radius - Math.sqrt(distSq)) * 0.5;
              Vec3 pushVelocity = pushDir
                .m_82490_(pushStrength)
                .m_82520_(0, 0.1, 0);
              // Push vector includes a 0.1 lift and is mirrored to player clients.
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
                damageCooldowns.put(entity, 10); // 0.5 secondi di cooldown
              }
            }
          }

          // Aggiorna cooldown danni
          Iterator<Map.Entry<LivingEntity, Integer>> iterator =
            damageCooldowns.entrySet().iterator();
          // Countdown runs after the damage pass: a cooldown set to 10 this tick is already 9
          // here, reaches 0 and is removed on the ninth tick after, so the entity is damaged again
          // ten ticks later. Entries for entities failing m_6084_ are dropped early.
          while (iterator.hasNext()) {
            Map.Entry<LivingEntity, Integer> entry = iterator.next();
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

    /**
     * Two fiery blades open from the caster's eye line and close over collapseTicks ages. While
     * they close the server draws the blades and an arc of sparks at their tips, and pulls
     * entities inside the current opening toward the center axis. When age reaches collapseTicks
     * it erupts once at an epicenter 0.6 × reach ahead: sounds, shake, a fire pillar, bursts, and
     * a vertical launch plus fire and PYRO damage for entities in a 3.5 × 2.5 × 3.5 box.
     */
    public static class InfernalLashSpell extends ActiveSpell {

        /**
         * Collects the UUIDs of eruption victims.
         */
        private final Set<UUID> hitTargets = new HashSet<>();
        private final Vec3 direction;

        private final float reach;
        /**
         * Widens the pull search box sideways, in addition to the fixed 1-block margin.
         */
        private final float clapWidth;
        /**
         * Passed both to m_7311_ and as the PYRO duration argument for eruption victims.
         */
        private final int burnTicks;

        /**
         * Number of ages the closing takes; the eruption fires when age reaches it.
         */
        private final int collapseTicks = 10;
        /**
         * Guards the eruption so it fires once, even though age stays at or above collapseTicks
         * afterwards.
         */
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
            // The direction is flattened and normalized once; a straight up or down input becomes
            // the zero vector.
            this.direction = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        }

        @Override
        public void tick() {
            super.tick();

            Player player = getPlayer();
            if (player == null || !player.m_6084_()) {
                age = maxAge;
                return;
            }

            // Blades start 0.2 below the caster's eye position.
            Vec3 eyePos = player.m_146892_().m_82520_(0.0, -0.2, 0.0);
            Vec3 rightDir = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_).m_82541_();
            Vec3 upDir = new Vec3(0.0, 1.0, 0.0);

            // Epicentro davanti al giocatore
            Vec3 epicenter = eyePos.m_82549_(direction.m_82490_(reach * 0.6));
            // Each blade starts 48° off the center line and closes toward it.
            double maxAngle = Math.toRadians(48.0);

            if (age >= 1 && age <= collapseTicks) {
                // progress runs from 0.1 at age 1 to 1.0 at age 10.
                float progress = age / (float) collapseTicks;

                // L'angolo di apertura si contrae col progredire della chiusura
                double snapProgress = Math.pow(progress, 1.6);
                // progress^1.6 makes the closing slow at first and fast at the end. Age 5:
                // progress 0.5, snap ≈ 0.33, baseAngle ≈ 48° × 0.67 ≈ 32°; at age 10 the opening
                // is 0.
                double baseAngle = maxAngle * (1.0 - snapProgress);

                if (!level.f_46443_) {
                    // Suoni d'apertura al primo tick
                    if (age == 1) {
                        // Opening sounds at the eye point on the first age only.
                        level.m_5594_(null, BlockPos.m_274446_(eyePos), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.6F, 1.1F);
                        level.m_5594_(null, BlockPos.m_274446_(eyePos), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.8F, 0.6F);
                    }

                    // Rendering delle due lame ardenti
                    int samplePoints = (int) (reach * 4.0);
                    // Four samples per block of reach; starting at i = 2 leaves the first two
                    // samples, closest to the caster, undrawn.
                    for (int i = 2; i <= samplePoints; i++) {
                        double u = i / (double) samplePoints;
                        double dist = u * reach;

                        // Curvatura e ondulazione delle lame
                        double whipBow = Math.sin(u * Math.PI) * (1.4 * (1.0 - progress * 0.7));
                        // Two small ripples that shift with age, so the blades wave from tick to
                        // tick.
                        double wave1 = Math.sin(u * 9.0 - age * 1.2) * 0.18;
                        double wave2 = Math.cos(u * 11.0 + age * 1.5) * 0.14;

                        // Both blades use the same angle; the mirror comes from subtracting
                        // rightDir for the left blade and adding it for the right one below.
                        double leftAngle = baseAngle + whipBow * 0.15;
                        double rightAngle = baseAngle + whipBow * 0.15;

                        // Posizioni della lama sinistra e destra
                        Vec3 leftBaseDir = direction.m_82490_(Math.cos(leftAngle))
                                .m_82546_(rightDir.m_82490_(Math.sin(leftAngle))).m_82541_();
                        // The right blade's direction turns toward +rightDir by the same angle the
                        // left one turns toward −rightDir.
                        Vec3 rightBaseDir = direction.m_82490_(Math.cos(rightAngle))
                                .m_82549_(rightDir.m_82490_(Math.sin(rightAngle))).m_82541_();

                        // The left blade point is pushed outward by whipBow + wave1 along
                        // −rightDir and lifted by a sine arch of up to 0.4 plus wave2; the right
                        // point mirrors it with the opposite side and −wave2.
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

                        // Orange smoke on every second sample, one puff per blade.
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
                            // About one sample in four also gets dark smoke on both blades.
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
                    // The spark arc spans the current opening plus 0.15 rad on each side, in 13
                    // points at reach ± 0.125 from the eye point.
                    double currentArcHalfAngle = baseAngle + 0.15;
                    for (int arcIndex = 0; arcIndex <= arcSteps; arcIndex++) {
                        double subAngle = -currentArcHalfAngle + (currentArcHalfAngle * 2.0 * arcIndex / (double) arcSteps);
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

                    // Candidates come from a box from the eye to the blade tips, grown by
                    // clapWidth + 1 sideways and 2.5 vertically; the tests below narrow it down.
                    List<LivingEntity> targets = level.m_6443_(
                            LivingEntity.class,
                            searchBox,
                            entity -> entity != player && !entity.m_7307_(player) && entity.m_6084_()
                    );

                    for (LivingEntity target : targets) {
                        Vec3 toTarget = target.m_20182_().m_82546_(eyePos);
                        double forwardDist = toTarget.m_82526_(direction);
                        // Only entities 0.6 to reach + 0.8 blocks ahead along direction can be
                        // pulled.
                        if (forwardDist < 0.6 || forwardDist > reach + 0.8) continue;

                        // Solo i bersagli entro l'apertura attuale delle lame
                        double lateralDist = toTarget.m_82526_(rightDir);
                        // Allowed sideways distance widens with forward distance and with the
                        // opening: tan(baseAngle + 0.25) × forward + 1.2. At baseAngle 0 and
                        // forward 4: tan(0.25) × 4 + 1.2 ≈ 2.22.
                        double allowedWidth = (Math.tan(baseAngle + 0.25) * forwardDist) + 1.2;
                        if (Math.abs(lateralDist) <= allowedWidth) {
                            // Attira il bersaglio verso l'asse e leggermente in avanti
                            Vec3 targetOnAxis = eyePos.m_82549_(direction.m_82490_(forwardDist));
                            // Vector from the target to its projection on the center axis.
                            Vec3 inwardVec = targetOnAxis.m_82546_(target.m_20182_());

                            // Pull grows from 0.45 early to 1.0 at full progress, plus a 0.08
                            // forward nudge and 0.06 lift. A target already on the axis has a zero
                            // inward vector, so it only gets the nudge and lift.
                            double pullPower = 0.45 + progress * 0.55;
                            Vec3 pullMotion = inwardVec.m_82541_().m_82490_(pullPower)
                                    .m_82549_(direction.m_82490_(0.08))
                                    .m_82520_(0.0, 0.06, 0.0);

                            target.m_20256_(pullMotion);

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
                // Set before the side check, so both sides mark the eruption done on the same age.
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
                    // The fire pillar, 6.6 blocks tall around the epicenter, is sent to clients
                    // tracking the chunk of the epicenter.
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
                    // Particle helpers are requested by name through EtheriaParticles.send with
                    // the level and the epicenter, followed by the helper's own arguments.
                    EtheriaParticles.send(level, epicenter, "createVelocityParticle", fireSmoke, epicenter, 35, 0.35, 0.45, 0.35, 0.65);

                    GlowingParticleData coreBurst = new GlowingParticleData(
                            new Color(255, 240, 100), 0.8f, 20, 0.05f
                    );
                    EtheriaParticles.send(level, epicenter, "createVelocityParticle", coreBurst, epicenter, 45, 0.4, 0.35, 0.4, 0.75);

                    // Eruption box of half-size 3.5 × 2.5 × 3.5 around the epicenter, independent
                    // of reach and clapWidth.
                    AABB blastBox = new AABB(epicenter, epicenter).m_82377_(3.5, 2.5, 3.5);
                    List<LivingEntity> slamVictims = level.m_6443_(
                            LivingEntity.class,
                            blastBox,
                            entity -> entity != player && !entity.m_7307_(player) && entity.m_6084_()
                    );

                    // One roll for every eruption victim.
                    DamageContext.DamageResult damageResult = context.resolve();
                    for (LivingEntity target : slamVictims) {
                        hitTargets.add(target.m_20148_());

                        // A straight 0.68 upward launch with no horizontal part, mirrored to
                        // player victims.
                        Vec3 launchVel = new Vec3(0, 0.68, 0);
                        target.m_20256_(launchVel);

                        if (target instanceof ServerPlayer serverTarget) {
                            Networking.sendToClient(serverTarget, new EntityVelocityPacket(0, 0.68, 0));
                        }

                        target.m_7311_(burnTicks);
                        ElementHandler.addElement(player, target, Element.PYRO, damageResult.damage(), burnTicks, true, damageResult.isCrit());
                    }
                }
            }
        }
    }


    /**
     * Dash infuocato: spinge il giocatore nella direzione data, lascia dietro di sé
     * una scia di fuoco che infligge danno PYRO e termina con un impatto ad area.
     */
    public static class IgniteDashSpell extends ActiveSpell {
        /**
         * Last age at which the dash keeps laying trail; past it the arrival impact fires if it
         * has not already.
         */
        private final int dashTicks;
        /**
         * Horizontal speed of the opening impulse.
         */
        private final float dashStrength;
        /**
         * How many ages each trail patch lives after it is laid.
         */
        private final int trailDuration;
        /**
         * Flattened and normalized in the constructor; also the fallback knockback direction for a
         * victim exactly at the arrival point.
         */
        private final Vec3 direction;

        /**
         * One burning spot of the trail: its ground point, the sideways axis at the time it was
         * laid, a random half-width, a sideways shift, and the age after which it is pruned.
         */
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

        /**
         * Patches in laying order. Only the server fills this list; on the client it stays empty,
         * so the client copy ends right after the dash phase through the empty-list check.
         */
        private final List<FireTrailPatch> trailPatches   = new ArrayList<>();
        /**
         * Per-UUID contact cooldown shared by all patches.
         */
        private final Map<UUID, Integer> damageCooldowns = new ConcurrentHashMap<>();
        /**
         * Caster position at the end of the previous recording tick; null until the first
         * recording tick.
         */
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
            this.direction     = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        }

        @Override
        public void tick() {
            super.tick();
            Player player = getPlayer();
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // Direzione orizzontale perpendicolare al dash, usata per allargare la scia
            Vec3 rightDir = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();

            // ── Impatto istantaneo all'attivazione ────────────────────────────
            // Suoni, scossa di telecamera, impulso del dash e fumo ai piedi del giocatore.
            if (age == 1 && !level.f_46443_) {

                // Punto a terra sotto il giocatore
                Vec3 dashStart = findGround(level, player.m_20182_());

                // 3 strati audio
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
                        SoundSource.PLAYERS, 1.5f, 0.7f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_11892_,
                        SoundSource.PLAYERS, 1.6f, 1.2f);
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12519_,
                        SoundSource.PLAYERS, 1.4f, 1.5f);

                // Scossa della telecamera
                ScreenShakeEntity.summonShake(
                        level, dashStart, 12f, 0.15f, 18, 35);

                // Impulso verso l'alto maggiore se a terra, minimo se in aria
                double launchVy = player.m_20096_() ? 0.28 : 0.05;
                // Example: dashStrength 1.5 along +X from the ground gives an impulse of (1.5,
                // 0.28, 0).
                Vec3 impulse = new Vec3(
                        direction.f_82479_ * dashStrength,
                        launchVy,
                        direction.f_82481_ * dashStrength
                );
                player.m_20256_(impulse);
                // Mirrored to the caster's own client as an EntityVelocityPacket.
                if (player instanceof ServerPlayer sp) {
                    Networking.sendToClient(
                            sp, new EntityVelocityPacket(
                                    impulse.f_82479_, impulse.f_82480_, impulse.f_82481_));
                }
                player.f_19812_ = true;
                // f_19812_ is set and m_183634_ is called right after the impulse, the same pair
                // other dash and dive spells here use after changing motion.
                player.m_183634_();

                // VFX impatto: fumo ai piedi del player
                GlowSmokeParticleData blastSmoke =
                        new GlowSmokeParticleData(
                                new Color(255, 90, 15).getRGB(), 0.80f, 26, 0.020f, 2.70f, false, true, false);
                // Opening smoke at the ground point below the caster, from the server.
                EtheriaParticles.send(level, dashStart, "createVelocityParticle",
                        blastSmoke, dashStart, 25, 0.35, 0.20, 0.35, 0.50);
            }

            // ── Fase bruciante del dash ───────────────────────────────────────
            // Interpola lastRecordedPos → currentPos: genera in un tick patch
            // lungo tutto il movimento appena fatto. Si ferma quando il giocatore
            // colpisce un blocco, si arresta a terra o il tempo del dash scade
            // → impatto all'arrivo.
            if (!dashFinished && age <= dashTicks) {
                // Trail recording is server-only; the client only draws wings below.
                if (!level.f_46443_) {
                    Vec3 currentPos = player.m_20182_();
                    // The first recording tick starts from the current position, so one patch is
                    // laid under the caster.
                    if (lastRecordedPos == null) lastRecordedPos = currentPos;

                    double stepDist = currentPos.m_82554_(lastRecordedPos);
                    // One patch per 0.65 blocks moved, at least one. Moving 2 blocks in a tick
                    // gives ceil(3.08) = 4 patches, at 25%, 50%, 75% and 100% of that step.
                    int steps = Math.max(1, (int) Math.ceil(stepDist / 0.65));

                    for (int s = 1; s <= steps; s++) {
                        Vec3 interpolated = lastRecordedPos.m_165921_(currentPos, (double) s / steps);
                        Vec3 groundSpot = findGround(level, interpolated);
                        double roughWidth     = 0.55 + level.f_46441_.m_188500_() * 0.65; // 0.55..1.20
                        double lateralOffset  = (level.f_46441_.m_188500_() - 0.5) * 0.45;
                        // Each patch stores this tick's rightDir and expires trailDuration ages
                        // after it was laid.
                        trailPatches.add(new FireTrailPatch(groundSpot, rightDir, roughWidth, lateralOffset, age + trailDuration));
                    }
                    // The next tick interpolates from here, so consecutive ticks leave no gaps in
                    // the trail.
                    lastRecordedPos = currentPos;

                    // Collisione orizzontale o arresto a terra → impatto prematuro
                    if (age > 2 && (player.f_19862_
                            || (player.m_20096_() && age > 4 && player.m_20184_().m_82556_() < 0.05))) {
                        // After age 2 a horizontal collision ends the dash early; resting on
                        // ground ends it only after age 4 and when the squared speed is under
                        // 0.05, about 0.22 blocks per tick.
                        triggerArrivalImpact(player, findGround(level, player.m_20182_()));
                        dashFinished = true;
                    }
                }

                // Client wings on every dash age.
                if (level.f_46443_) {
                    // VFX lato client
                    ParticleUtils.drawTriangleWings(level, new GlowingParticleData(
                            new Color(255, 120, 20), 0.5f, 12, 0.02f), player, 2.4, 2.0, 16, 2.2);
                }
            } else if (!dashFinished) {
                // Timeout dash — impatto all'arrivo anche se non ha colpito un blocco
                if (!level.f_46443_) triggerArrivalImpact(player, findGround(level, player.m_20182_()));
                // Reached once age passes dashTicks without an early stop; the client only flips
                // the flag, and the impact is server-only.
                dashFinished = true;
            }

            // ── Elimina patch scadute (server + client) ──────────────────────
            trailPatches.removeIf(p -> age > p.expireAge);

            // Dash over and no patch left: the spell ends at once.
            if (dashFinished && trailPatches.isEmpty()) { age = maxAge; return; }
            // Past this line only the server with live patches continues: visuals, trail sound and
            // contact damage.
            if (level.f_46443_ || trailPatches.isEmpty()) return;

            // ── VFX della scia, ogni 2 tick ──────────────────────────────────
            if (age % 2 == 0) {
                for (FireTrailPatch patch : trailPatches) {
                    // lifeProgress is 0 when a patch is laid and 1 when it expires; fade runs from
                    // 1 down to a floor of 0.2. Example: trailDuration 40 and 10 ages left gives
                    // lifeProgress 0.75 and fade 0.25.
                    float lifeProgress = 1 - (float)(patch.expireAge - age) / trailDuration;
                    float fade = Math.max(0.20f, 1f - lifeProgress);
                    Vec3 center = patch.groundPos.m_82549_(patch.rightDir.m_82490_(patch.lateralOffset));
                    // Tre fiammelle che disegnano l'irregolarità: due bordi + centro,
                    // con offset random → ogni striscia ha forma diversa.
                    double halfW = patch.roughWidth;
                    // Edge flames sit 0.7 to 1.2 × roughWidth on each side of the patch center,
                    // and the middle flame within ±0.5 × roughWidth, so each strip looks
                    // different.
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
                        // About 45% of patches add center smoke on each even age.
                        GlowSmokeParticleData sm = new GlowSmokeParticleData(
                                new Color(245, 85, 15).getRGB(), 0.48f * fade, 20, 0.02f, 2.60f, false, true, false);
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                sm, posMid.f_82479_, posMid.f_82480_ + 0.10, posMid.f_82481_,
                                (level.f_46441_.m_188500_() - 0.5) * 0.02, 0.045,
                                (level.f_46441_.m_188500_() - 0.5) * 0.02));
                    }

                    // Fumo scuro sul bordo sinistro
                    if (level.f_46441_.m_188501_() < 0.25f) {
                        // About a quarter add dark smoke at the left edge.
                        GlowSmokeParticleData em = new GlowSmokeParticleData(
                                new Color(35, 10, 12).getRGB(), 0.40f * fade, 22, 0.020f, 2.70f, false, true, false);
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                em, posL.f_82479_, posL.f_82480_ + 0.10, posL.f_82481_,
                                0, 0.05, 0));
                    }

                    // Scintilla al centro della scia, rara
                    if (level.f_46441_.m_188501_() < 0.10f) {
                        // About one in ten adds a rare spark at the center.
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                ParticleTypes.f_123756_,
                                posMid.f_82479_, posMid.f_82480_ + 0.05, posMid.f_82481_,
                                0, 0, 0));
                    }
                }
            }

            // ── Suono della scia (ogni 14 tick) ───────────────────────────────
            if (age % 14 == 0) {
                // Sound from the middle patch in list order; the earlier return guarantees the
                // list has at least one entry.
                int midIdx = trailPatches.size() / 2;
                Vec3 midSoundPos = trailPatches.get(midIdx).groundPos;
                level.m_5594_(null,
                        BlockPos.m_274446_(midSoundPos),
                        SoundEvents.f_11936_, SoundSource.PLAYERS, 1.2f, 1.1f);
            }

            // ── Danno a contatto: tutti i patch ───────────────────────────────
            Iterator<Map.Entry<UUID, Integer>> cdIter = damageCooldowns.entrySet().iterator();
            // Countdown before damage: a cooldown set to 8 reaches 0 and is removed on the eighth
            // tick after, and the victim can be hit again that same tick, so contact damage
            // repeats every 8 ticks.
            while (cdIter.hasNext()) {
                Map.Entry<UUID, Integer> entry = cdIter.next();
                int rem = entry.getValue() - 1;
                if (rem <= 0) {
                    cdIter.remove();
                    continue;
                }
                entry.setValue(rem);
            }

            // One roll per tick, shared by all patches.
            DamageContext.DamageResult damageResult = context.resolve();

            for (FireTrailPatch patch : trailPatches) {
                // Contact box: patch half-width + 0.3 sideways and 0.7 vertically around the
                // patch's ground point.
                AABB stepBox = new AABB(patch.groundPos, patch.groundPos)
                        .m_82377_(patch.roughWidth + 0.30, 0.70, patch.roughWidth + 0.30);
                List<LivingEntity> victims = level.m_6443_(LivingEntity.class, stepBox,
                        e -> e != player && !e.m_7307_(player) && e.m_6084_());

                for (LivingEntity victim : victims) {
                    // The cooldown is per victim and shared by all patches, so overlapping patches
                    // deal one hit per cooldown, not one each.
                    if (damageCooldowns.containsKey(victim.m_20148_())) continue;
                    damageCooldowns.put(victim.m_20148_(), 8);

                    // Fuoco + elemento PYRO
                    victim.m_7311_(80);
                    // Contact hits also pass 80 to m_7311_ and apply PYRO with the rolled damage
                    // and crit flag.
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
            // Scans six blocks from two above to three below the block holding pos, top down; the
            // first block that fails m_60795_ and passes m_280296_ wins, and the result sits 1.05
            // above its Y at the original X and Z. Because the scan starts above, a qualifying
            // block two above pos is chosen before the floor. With none found, pos comes back
            // unchanged.
            BlockPos base = BlockPos.m_274446_(pos);
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos check = base.m_6630_(dy);
                if (!lvl.m_8055_(check).m_60795_()
                        && lvl.m_8055_(check).m_280296_()) {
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
            GlowingParticleData sparks =
                    new GlowingParticleData(
                            new Color(255, 160, 30), 0.75f, 18, 0.040f);
            // Spark and smoke bursts at the arrival point, requested by helper name.
            EtheriaParticles.send(level, arrivalPos, "createVelocityParticle", sparks, arrivalPos, 35, 0.45, 0.30, 0.45, 0.55);

            // Fumo dell'impatto
            GlowSmokeParticleData impactSmoke =
                    new GlowSmokeParticleData(
                            new Color(255, 80, 15).getRGB(), 0.70f, 26, 0.020f, 2.70f, false, true, false);
            EtheriaParticles.send(level, arrivalPos, "createVelocityParticle", impactSmoke, arrivalPos, 25, 0.40, 0.20, 0.40, 0.45);

            // Danno radiale: 1.5× danno diretto
            AABB blastBox = new AABB(arrivalPos, arrivalPos).m_82377_(2.4, 1.4, 2.4);
            // Arrival blast box of half-size 2.4 × 1.4 × 2.4, excluding the caster and entities
            // passing m_7307_ with them.
            List<LivingEntity> slamVictims = level.m_6443_(LivingEntity.class, blastBox,
                    e -> e != player && !e.m_7307_(player) && e.m_6084_());

            DamageContext.DamageResult damageResult = context.resolve();
            // Example: a roll of 8 deals 12 to each blast victim.
            float slamDamage = damageResult.damage() * 1.5f;
            for (LivingEntity victim : slamVictims) {
                // Burn and knockback dash impact
                victim.m_7311_(80);
                ElementHandler.addElement(
                        player, victim, Element.PYRO, slamDamage, 80,
                        true, damageResult.isCrit()
                );

                Vec3 knockbackDir = victim.m_20182_().m_82546_(arrivalPos).m_82541_();
                // A victim exactly at the arrival point is knocked along the dash direction.
                if (knockbackDir.m_82556_() == 0) knockbackDir = direction;
                // Knockback of 0.85 outward plus 0.32 upward, mirrored to player victims.
                Vec3 knockVel = new Vec3(
                        knockbackDir.f_82479_ * 0.85,
                        0.32,
                        knockbackDir.f_82481_ * 0.85
                );
                victim.m_20256_(knockVel);
                if (victim instanceof ServerPlayer sv) {
                    Networking.sendToClient(sv,
                            new EntityVelocityPacket(
                                    knockVel.f_82479_, knockVel.f_82480_, knockVel.f_82481_));
                }
            }
        }

        @Override
        public void onRemove() {
            // Clears both collections so a removed spell holds no patches or cooldown entries.
            trailPatches.clear();
            damageCooldowns.clear();
        }
    }


    /**
     * Ice monolith drop at pos. For the first 18 ages the server draws a falling faceted monolith
     * and a growing ring while the client plays a fading sound; at age 18 it shatters once,
     * stopping the server's falling sound for players within 48 blocks, sending two beams and 80
     * shard rays, then freezing, slowing and damaging entities within hitRadius and spawning a
     * ShockwaveEntity. After the shatter, frost mist rises every third age until removal.
     */
    public static class AbsoluteZeroSpell extends ActiveSpell {

        private final float hitRadius;
        /**
         * Passed to m_146917_, to the slowing effect's duration and to the CRYO duration argument.
         */
        private final int   freezeTicks;
        /**
         * Ages the fall takes; the shatter fires when age reaches it.
         */
        private final int   fallDuration = 18;
        /**
         * Guards the shatter so it fires once.
         */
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
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // ── Fase 1: caduta del monolite di ghiaccio ───────────────────────
            if (age <= fallDuration) {
                float fallProgress = age / (float) fallDuration;
                // Height above pos is 24 × (1 − p^2.2): slow at first, fast at the end. Age 9: p =
                // 0.5, 0.5^2.2 ≈ 0.22, height ≈ 18.7; age 18: 0.
                double currentY = pos.f_82480_ + 24.0 * (1.0 - Math.pow(fallProgress, 2.2));
                // The monolith's center sits 3.5 above its falling point.
                Vec3 monolithCenter = new Vec3(pos.f_82479_, currentY + 3.5, pos.f_82481_);

                if (age == 1) {
                    if (level.f_46443_) {
                        // The client plays its own fading sound for 22 ticks with a 10-tick fade,
                        // while the server plays three world sounds.
                        SpellManager.playFadingSound(SoundEvents.f_11886_, SoundSource.PLAYERS, pos, 2.0f, 0.5f, 22, 10);
                    }
                    else {
                        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11738_, SoundSource.PLAYERS, 2.0f, 0.5f);
                        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144205_, SoundSource.PLAYERS, 2.0f, 1.4f);
                        level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144201_, SoundSource.PLAYERS, 2.0f, 0.6f);

                    }
                }

                if (!level.f_46443_) {

                    if (age == 6 || age == 12) {
                        // Extra sound from the monolith at ages 6 and 12.
                        level.m_5594_(null, BlockPos.m_274446_(monolithCenter), SoundEvents.f_12230_, SoundSource.PLAYERS, 1.5f, 0.7f);
                    }

                    // ring preview / impatto ampio
                    int ringSteps = 32;
                    // A 32-point ground ring that grows to the full hitRadius by age 8 and then
                    // stays; every fourth point adds a second particle type.
                    for (int r = 0; r < ringSteps; r++) {
                        double angle = r * Math.PI * 2.0 / ringSteps;
                        double ringR = hitRadius * Math.min(1.0, age / 8.0);
                        double rx = pos.f_82479_ + Math.cos(angle) * ringR;
                        double rz = pos.f_82481_ + Math.sin(angle) * ringR;

                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(180, 240, 255), 0.35f, 8, 0f),
                                rx, pos.f_82480_ + 0.1, rz, 0, 0.02, 0
                        ));

                        if (r % 4 == 0) {
                            Networking.sendToAll(new ParticleSpawnerPacket(
                                ParticleTypes.f_175821_, rx, pos.f_82480_ + 0.1, rz, 0, 0.05, 0
                            ));
                        }
                    }

                    // monolite: bordi netti di ghiaccio + core interno frammentato
                    int facets = 8;
                    // The monolith is a double pyramid: top and bottom tips 4.2 from the center
                    // and eight waist corners on a 2.4-radius circle.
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
                    // For each facet, 11 points along the top edge, the bottom edge, and the waist
                    // edge to the next corner; (f + 1) % facets closes the waist ring.
                    for (int f = 0; f < facets; f++) {
                        Vec3 currentW = waistVertices.get(f);
                        Vec3 nextW = waistVertices.get((f + 1) % facets);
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

                    // Twelve random points inside a 2.2 × 6 × 2.2 box around the center get block
                    // chips and rising smoke.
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

            if (!shattered && age >= fallDuration) {
                // Set on both sides; only the server branch below does the impact work.
                shattered = true;

                if (!level.f_46443_) {

                    // stop the falling sound for nearby players
                    for (ServerPlayer sp : level.m_45976_(ServerPlayer.class, new AABB(pos, pos).m_82400_(48.0))) {
                        // Stops f_11738_, the sound the server started at age 1, for ServerPlayers
                        // within 48 blocks of pos.
                        sp.f_8906_.m_9829_(new ClientboundStopSoundPacket(SoundEvents.f_11738_.m_11660_(), SoundSource.PLAYERS));
                    }

                    // --- Impatto: freeze + knockback + danni ─────────────────────────
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11983_, SoundSource.PLAYERS, 2.2f, 0.5f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144242_, SoundSource.PLAYERS, 2.0f, 0.5f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144200_, SoundSource.PLAYERS, 2.0f, 0.5f);
                    level.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_144205_, SoundSource.PLAYERS, 2.0f, 1.2f);

                    // Larger and longer shake than the other spells in this file.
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
                    // The outer beam reaches 20 blocks up and the core beam 24, both sent to
                    // clients tracking the chunk at pos.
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

                    // 80 shard rays at 4.5°, each with a random speed of 0.5 to 1.3 and lift of
                    // 0.08 to 0.43; every second ray adds smoke.
                    int shardRays = 80;
                    for (int i = 0; i < shardRays; i++) {
                        double angle = i * Math.PI * 2.0 / shardRays;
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

                    // The box spans hitRadius sideways and 6 vertically; the distance check below
                    // trims it to a sphere of radius hitRadius around pos.
                    AABB freezeBox = new AABB(pos, pos).m_82377_(hitRadius, 6.0, hitRadius);
                    List<LivingEntity> targets = level.m_6443_(LivingEntity.class, freezeBox,
                            e -> e != player && !e.m_7307_(player) && e.m_6084_());
                    DamageContext.DamageResult damageResult = context.resolve();

                    for (LivingEntity target : targets) {
                        if (target.m_20148_().equals(player.m_20148_())) continue;
                        if (target.m_20182_().m_82554_(pos) <= hitRadius) {
                            // freezeTicks is applied three ways: m_146917_, a MobEffectInstance at
                            // amplifier 254, and the CRYO duration argument.
                            target.m_146917_(freezeTicks);
                            target.m_7292_(new MobEffectInstance(
                                    MobEffects.f_19597_,
                                    freezeTicks, 254, true, false));
                            ElementHandler.addElement(
                                    player, target, Element.CRYO,
                                    damageResult.damage(), freezeTicks, true, damageResult.isCrit());

                            // Knockback of 0.35 outward plus 0.25 up; a target exactly at pos gets
                            // no horizontal part.
                            Vec3 knockback = target.m_20182_().m_82546_(pos).m_82541_().m_82490_(0.35).m_82520_(0.0, 0.25, 0.0);
                            target.m_20256_(knockback);

                            // Se il bersaglio è un ServerPlayer, invia pacchetto di velocità
                            if (target instanceof ServerPlayer sp) {
                                Networking.sendToClient(sp, new EntityVelocityPacket(knockback.f_82479_, knockback.f_82480_, knockback.f_82481_));
                            }
                        }
                    }

                    // The shockwave radius is hitRadius truncated to an int and its damage a
                    // quarter of the roll; hitRadius 5.8 and a roll of 12 give radius 5 and damage
                    // 3.
                    ShockwaveEntity shockwave = new ShockwaveEntity(level, pos, player, (int) hitRadius, damageResult.damage() / 4.0F);
                    level.m_7967_(shockwave);
                }
            }

            // lingering frost mist over the impact area after the shatter
            if (shattered && age < maxAge && !level.f_46443_ && age % 3 == 0) {
                // Every third age after the shatter, six mist puffs at random points in the disc;
                // r is uniform in [0, hitRadius), so puffs gather toward the center.
                for (int m = 0; m < 6; m++) {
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


    /**
     * Ice crystals circle the caster at chest height for the spell's life. The server draws each
     * crystal, links neighbours with ribbons, removes foreign projectiles that come within 1.35 of
     * a crystal, and freezes, damages and pushes living entities touching a crystal, each at most
     * once per 9-tick cooldown. On removal the server plays a breaking burst around the caster.
     */
    public static class FrozenOrbitSpell extends ActiveSpell {

        private final float orbitRadius;
        private final int crystalCount;
        /**
         * Per-UUID hit cooldown shared by all crystals.
         */
        private final Map<UUID, Integer> hitCooldowns = new ConcurrentHashMap<>();

        public FrozenOrbitSpell(String spellId, Level level, Vec3 pos, Player owner,
                                DamageContext ctx, int maxAge, float orbitRadius, int crystalCount) {
            super(spellId, level, pos, owner, null, ctx, maxAge);
            this.orbitRadius = orbitRadius;
            // Fewer than two crystals are raised to two.
            this.crystalCount = Math.max(2, crystalCount);
        }

        @Override
        public void tick() {
            super.tick();
            Player caster = getPlayer();
            if (caster == null || !caster.m_6084_()) { age = maxAge; return; }
            // The spell position follows the caster every tick.
            this.pos = caster.m_20182_();

            // Orbit center at 0.55 of the caster's height.
            Vec3 center = caster.m_20182_().m_82520_(0, caster.m_20206_() * 0.55, 0);

            // appearance effect
            if (age == 1 && !level.f_46443_) {
                // Appearance sounds and a 32-point ring just below the orbit plane, on the first
                // age only.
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
            // Angular speed is 0.08 rad per age plus 0.015 per crystal above two, capped at three
            // extra: 2 crystals give 0.08, 4 give 0.11, 5 or more give 0.125.
            double base = age * speed;
            List<Vec3> crystals = new ArrayList<>();
            for (int i = 0; i < crystalCount; i++) {
                // Crystals are spaced evenly around the circle, e.g. 120° apart for three.
                double angle = base + i * Math.PI * 2 / crystalCount;
                // Each crystal bobs up to ±0.16, phase-shifted by its slot.
                double yOff = Math.sin(age * 0.14 + i * (Math.PI * 2 / crystalCount)) * 0.16;
                Vec3 p = center.m_82520_(Math.cos(angle) * orbitRadius, yOff, Math.sin(angle) * orbitRadius);
                crystals.add(p);

                if (!level.f_46443_) {
                    // crystal visuals: elongated shards with faceted look
                    Vec3 up = new Vec3(0, 0.35, 0);
                    Vec3 down = new Vec3(0, -0.35, 0);
                    // side is the orbit tangent scaled to 0.18, so the facet particles sit ahead
                    // of and behind the crystal along its path.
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

            // The client computes crystal positions but draws nothing for them; everything from
            // here on is server-only.
            if (level.f_46443_) return;

            // connecting ribbons only every 2 ticks
            if (age % 2 == 0) {
                // Each crystal links to the next, the last back to the first; the four points at
                // 1/5 to 4/5 leave the crystal ends free.
                for (int i = 0; i < crystals.size(); i++) {
                    Vec3 a = crystals.get(i);
                    Vec3 b = crystals.get((i + 1) % crystals.size());
                    for (int seg = 1; seg <= 4; seg++) {
                        double t = seg / 5.0;
                        Vec3 l = a.m_165921_(b, t);
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(160, 230, 255), 0.22f, 4, 0f), l.f_82479_, l.f_82480_, l.f_82481_, 0,0,0));
                    }
                }
            }

            // projectile interception with break FX
            AABB scan = caster.m_20191_().m_82400_(orbitRadius + 1.4);
            // Projectiles in the box that pass m_6084_ and have no owner, or an owner other than
            // the caster.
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
            // Countdown before hits: a cooldown set to 9 reaches 0 and is removed on the ninth
            // tick after, so a target in contact is hit every 9 ticks.
            while (cdIter.hasNext()) {
                Map.Entry<UUID, Integer> entry = cdIter.next();
                int rem = entry.getValue() - 1;
                if (rem <= 0) {
                    cdIter.remove();
                    continue;
                }
                entry.setValue(rem);
            }

            // hit detection
            DamageContext.DamageResult res = context != null ? context.resolve() : new DamageContext.DamageResult(3f, false);
            // Without a context the roll is 3 damage, no crit; one roll is used for every crystal
            // this tick.
            for (Vec3 c : crystals) {
                // Contact box of 0.85 around each crystal.
                AABB scanHit = new AABB(c, c).m_82400_(0.85);
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, scanHit,
                        e -> e != caster && !e.m_7307_(caster) && e.m_6084_());
                for (LivingEntity t : targets) {
                    // A target touching two crystals on one tick is hit once, since the first hit
                    // adds its cooldown.
                    if (!hitCooldowns.containsKey(t.m_20148_())) {
                        hitCooldowns.put(t.m_20148_(), 9);
                        t.m_146917_(60);
                        ElementHandler.addElement(caster, t, Element.CRYO, res.damage(), 60, true, res.isCrit());
                        level.m_5594_(null, t.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.3f, 1.7f);
                        level.m_5594_(null, t.m_20183_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.2f, 1.9f);
                        // gentle outward push
                        Vec3 away = t.m_20182_().m_82546_(center).m_82541_();
                        Vec3 impulse = new Vec3(away.f_82479_ * 0.45, 0.22, away.f_82481_ * 0.45);
                        // The push of 0.45 outward and 0.22 up is added to the target's current
                        // motion, then the resulting motion is mirrored to a player target's
                        // client.
                        t.m_20256_(t.m_20184_().m_82549_(impulse));
                        if (t instanceof ServerPlayer sp) {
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

        /**
         * Runs on both sides; only the server with a caster present plays the burst, and the
         * cooldowns are cleared either way.
         */
        @Override
        public void onRemove() {
            Player caster = getPlayer();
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
     * Expanding frost wave in a cone of 32° on each side of the flattened direction. The wave
     * front moves from the caster out to maxReach over maxAge; the server draws it on the ground
     * and locks each living entity the front passes, once: frozen, slowed, hit with CRYO and bound
     * by a FrostShackles entity for lockDuration.
     */
    public static class FrostConeSpell extends ActiveSpell {
        private final float maxReach;
        private final int lockDuration;
        private final Vec3 direction;
        /**
         * Targets already locked; each entity is locked at most once per spell.
         */
        private final Set<UUID> caughtTargets = new HashSet<>();

        private final double coneHalfAngle = Math.toRadians(32);

        public FrostConeSpell(String spellId, Level level, Vec3 pos, Player owner,
                              DamageContext ctx, int maxAge, float reach, int lockDuration, Vec3 direction) {
            super(spellId, level, pos, owner, null, ctx, maxAge);
            this.maxReach = reach;
            this.lockDuration = lockDuration;
            this.direction = new Vec3(direction.f_82479_, 0, direction.f_82481_).m_82541_();
        }

        @Override
        public void tick() {
            super.tick();
            Player caster = getPlayer();
            if (caster == null || !caster.m_6084_()) { age = maxAge; return; }

            Vec3 origin = caster.m_20182_();
            Vec3 right = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();

            // The front grows linearly with age, with floors of 1 for the current reach and 0.5
            // for the previous one.
            float progress = (float) age / maxAge;
            double currentReach = Math.max(1, progress * maxReach);
            // Example with maxAge 20 and maxReach 10: age 5 gives current 2.5 and previous 2.0;
            // age 1 gives current 1 and previous 0.5.
            double previousReach = Math.max(0.5, ((double) (age - 1) / maxAge) * maxReach);

            if (!level.f_46443_) {
                if (age == 1) {
                    level.m_5594_(null, BlockPos.m_274446_(origin), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.8f, 1.5f);
                    level.m_5594_(null, BlockPos.m_274446_(origin), SoundEvents.f_144201_, SoundSource.PLAYERS, 2.0f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(origin), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 1.8f);
                }
                if (age % 3 == 0) {
                    // Sound at the wave tip every third age.
                    Vec3 tip = origin.m_82549_(direction.m_82490_(currentReach));
                    level.m_5594_(null, BlockPos.m_274446_(tip), SoundEvents.f_12474_, SoundSource.PLAYERS, 1.2f, 1.2f);
                }

                // wave arc particles + ground frost
                int arcSteps = (int) (currentReach * 3.5);
                // 3.5 samples per block of front; reach 4 gives 14 intervals, 15 points across the
                // cone, each with a random ±0.15 wobble in distance.
                for (int i = 0; i <= arcSteps; i++) {
                    double t = (double) i / arcSteps;
                    double ang = -coneHalfAngle + t * (2 * coneHalfAngle);
                    double wobble = (level.f_46441_.m_188500_() - 0.5) * 0.3;
                    double dist = currentReach + wobble;
                    Vec3 dirMix = direction.m_82490_(Math.cos(ang)).m_82549_(right.m_82490_(Math.sin(ang))).m_82541_();
                    Vec3 pt = origin.m_82549_(dirMix.m_82490_(dist));
                    // Each point is drawn on the ground found near it, or at its own height if
                    // none is found.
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

                // The caster's bounding box grown by currentReach + 1.5 sideways and 3 vertically;
                // the cone tests below narrow it.
                AABB range = caster.m_20191_().m_82377_(currentReach + 1.5, 3.0, currentReach + 1.5);
                List<LivingEntity> targets = level.m_6443_(LivingEntity.class, range,
                        e -> e != caster && !e.m_7307_(caster) && e.m_6084_());

                DamageContext.DamageResult res = context != null ? context.resolve() : new DamageContext.DamageResult(4f, false);
                for (LivingEntity target : targets) {
                    if (caughtTargets.contains(target.m_20148_())) continue;
                    Vec3 toTarget = target.m_20182_().m_82546_(origin);
                    double along = toTarget.m_82526_(direction);
                    // Band from half a block behind the previous front to one block past the
                    // current one; the next tick's band starts behind this tick's front, so no
                    // distance is skipped between ticks.
                    if (along < previousReach - 0.5 || along > currentReach + 1.0) continue;

                    double lateral = Math.abs(toTarget.m_82526_(right));
                    // Allowed sideways distance: tan(32° + 0.12 rad) × along + 0.6; at along 5
                    // that is about 0.81 × 5 + 0.6 ≈ 4.6.
                    double allowable = Math.tan(coneHalfAngle + 0.12) * along + 0.6;
                    if (lateral > allowable) continue;

                    // lock
                    caughtTargets.add(target.m_20148_());
                    target.m_146917_(lockDuration);
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, lockDuration, 254, true, false));
                    ElementHandler.addElement(caster, target, Element.CRYO, res.damage(), lockDuration, true, res.isCrit());

                    // shackles
                    FrostShackles shackles = new FrostShackles(EntityRegistry.FROST_SHACKLES.get(), level);
                    shackles.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                    shackles.m_5602_(caster);
                    shackles.setEntity(target.m_19879_());
                    shackles.setLifeTime(lockDuration);
                    shackles.setDamage(res.damage() * 0.25f);
                    shackles.context = context;
                    level.m_7967_(shackles);
                }
            }
        }

        /**
         * Scans from two above to three below the point's block, top down, and returns the Y one
         * above the first block that fails m_60795_ and passes m_280296_; with none found, the
         * point's own Y.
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

        /**
         * Clears the locked set when the spell is removed.
         */
        @Override
        public void onRemove() { caughtTargets.clear(); }
    }


    /**
     * Five-phase fire spell. Ages 1–15 spread wings and a turning seal; at 16 the server launches
     * the caster up; from 17 the caster hovers until the dive, with a fire beam at 19, and the
     * dive fires when sneaking from age 20 on or automatically at 30. Ground contact after age 22,
     * or age 38, triggers a blast that damages and launches enemies and queues them; from age 31
     * to 60 one queued enemy every third age is struck by a feather arc.
     */
    public static class PhoenixRiseSpell extends ActiveSpell {

        /**
         * Sets the seal size, the blast box, the shockwave minimum and the barrage search range.
         */
        private final float blastRadius;
        private boolean impactTriggered = false;
        /**
         * Caster position at impact; the barrage searches around it and draws from it.
         */
        private Vec3 impactPos = null;
        /**
         * Blast victims in the order the search returned them; the barrage walks this list once.
         */
        private final List<UUID> lockedTargets = new ArrayList<>();
        /**
         * Next list position for the barrage; it advances even when the lookup fails.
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
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // Phase 1: Flame wings spread + lift-off ring — Server & Client
            if (age < 16) {
                if (level.f_46443_) {
                    // Wings grow to full size by age 12.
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
                        // Client-only smoke puffs around the feet, drifting inward toward the
                        // caster.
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
                        // The client plays a fading sound for 24 ticks with a 10-tick fade; the
                        // server plays three world sounds at the caster.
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
                        // 36 seal points turning 0.08 rad per age at radius 0.65 × blastRadius;
                        // every sixth point adds a ray 0.8 further out, six rays in all.
                        double ang = (i * Math.PI * 2.0 / sealPoints) + (age * 0.08);
                        double r = blastRadius * 0.65;
                        Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 210, 50), 0.48f, 10, 0f),
                            center.f_82479_ + Math.cos(ang) * r, center.f_82480_ + 0.1,
                            center.f_82481_ + Math.sin(ang) * r, 0, 0.03, 0));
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
                // Launch of 1.05 straight up, mirrored to the caster's client.
                Vec3 liftVel = new Vec3(0, 1.05, 0);
                player.m_20256_(liftVel);
                player.f_19812_ = true;
                player.m_183634_();
                if (player instanceof ServerPlayer sp) {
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
                    // Until age 30 or the dive, motion is set to (0, 0.02, 0) each tick, which
                    // also removes horizontal motion, so the caster hangs in place.
                    player.m_20334_(0, 0.02, 0);
                    player.m_183634_();
                }

                // Wings + light trail in hover phase only
                if (level.f_46443_ && age <= 30 && !diveInitiated) {
                    ParticleUtils.drawTriangleWings(level,
                        new GlowingParticleData(new Color(255, 240, 100), 0.85f, 14, 0.02f),
                        player, 5.5, 4.2, 32, 2.5);
                    // Client-only hover visuals until age 30 or the dive.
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
                    // The beam rises from 0.6 below the ground under the caster to 30 above it;
                    // the core beam goes 4 blocks higher.
                    Vec3 beamOrigin = new Vec3(currentPos.f_82479_, groundY - 0.6, currentPos.f_82481_);
                    Vec3 beamEnd = new Vec3(currentPos.f_82479_, groundY + 30.0, currentPos.f_82481_);
                    // Outer cross/lateral beam, sent to players tracking the chunk
                    BeamData outerBeam = new BeamData(beamOrigin, beamEnd, new Color(255, 110, 15), new Color(255, 220, 70),
                        4.2f, 24, BeamData.BeamStyle.CROSS_LATERAL, 1.0f, 0f);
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
                // The dive counts as started once vertical motion is −1.2 or less, so the trigger
                // stops re-firing after the dive's velocity takes hold.
                if (shouldTriggerDive && !diveInitiated) {
                    Vec3 look = player.m_20154_();
                    double horizSpeed = 1.6;  // horizontal push toward look direction
                    // Vertical: at least 1.8 downward, steeper when looking down
                    double verticalSpeed = Math.min(-1.8, look.f_82480_ * 2.6);
                    // Vertical speed is min(−1.8, look Y × 2.6): looking level gives −1.8, looking
                    // straight down gives −2.6; the horizontal push is 1.6 along the look
                    // direction.
                    Vec3 slamVel = new Vec3(look.f_82479_ * horizSpeed, verticalSpeed, look.f_82481_ * horizSpeed);
                    // Client: fading dive sound
                    if (level.f_46443_) {
                        // The client only plays the fading dive sound; the velocity change is made
                        // on the server and reaches the caster through the packet.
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
                // Impact needs age 22 or more plus ground contact with non-positive vertical
                // motion, or just age 38; it is marked on both sides, but only the server does the
                // blast.
                impactTriggered = true;
                impactPos = player.m_20182_();
                player.m_183634_();

                // Impact sounds — server only for world-wide sync
                if (!level.f_46443_) {
                    // Stop the dive and wing sounds for all nearby players
                    for (ServerPlayer sp :
                        level.m_45976_(ServerPlayer.class,
                            new AABB(impactPos, impactPos).m_82400_(48))) {
                        // Stops the dive and wing sounds for ServerPlayers within 48 blocks of the
                        // impact.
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
                    // Visual shockwave of radius at least 5 and no damage.
                    level.m_7967_(shockwave);

                    // Radial impact ring — 80 rays
                    int blastRays = 80;
                    // 80 rays at 4.5° with speeds 0.55 to 1.1; every second ray adds smoke.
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
                    // Victims come from a box of blastRadius sideways and 5 vertically, with no
                    // spherical trim.
                    List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, hitBox,
                        e -> e != player && !e.m_7307_(player) && e.m_6084_());

                    DamageContext.DamageResult damageResult = context == null
                        ? new DamageContext.DamageResult(8.0f, false)
                        : context.resolve();
                    // 65% of the roll; without a context the roll is 8, giving 5.2.
                    float slamDamage = damageResult.damage() * 0.65f;

                    for (LivingEntity enemy : enemies) {
                        // Each victim is queued for the barrage in search order.
                        lockedTargets.add(enemy.m_20148_());
                        enemy.m_7311_(120);
                        ElementHandler.addElement(player, enemy, Element.PYRO,
                            slamDamage, 120, true, damageResult.isCrit());
                        Vec3 knockDir = enemy.m_20182_().m_82546_(impactPos).m_82541_();
                        // A victim exactly at the impact gets (0, 1, 0), so no horizontal push,
                        // only the 0.62 lift.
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
            // Barrage gate: impact done, at least one queued target, ages 31 to 60, server only,
            // every third age, and queue not used up. Ages 33, 36, …, 60 give at most ten pulses,
            // so at most ten queued targets are struck.
            if (lockedTargets.isEmpty()) return;
            if (age < 31 || age > 60) return;
            if (level.f_46443_) return;
            if (age % 3 != 0) return;
            if (barrageIndex >= lockedTargets.size()) return;

            UUID targetUUID = lockedTargets.get(barrageIndex);
            barrageIndex++;
            // The target is found by UUID among living entities within 2.2 × blastRadius of the
            // impact; one that moved farther away or failed m_6084_ is skipped, and its turn is
            // still used up.
            Entity targetEntity = null;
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
            // Strike point at half of the target's height; the drop point above it is a random
            // spot up to 3 blocks around and 9 to 12 blocks above the impact.
            Vec3 enemyTarget = targetEntity.m_20182_().m_82520_(0,
                targetEntity.m_20206_() * 0.5, 0);

            // Audio at the sky apex and at the enemy
            level.m_5594_(null, BlockPos.m_274446_(skyApex),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.8f, 1.5f);
            level.m_5594_(null, BlockPos.m_274446_(enemyTarget),
                SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4f, 1.7f);

            // Quadratic bezier arc particle trail: sky apex → enemy
            int cometSegments = 28;
            // Quadratic curve control point: 45% of the way from apex to target, raised 2.5. Each
            // of the 28 steps evaluates (1−t)²·apex + 2(1−t)t·mid + t²·target.
            Vec3 arcMid = skyApex.m_165921_(enemyTarget, 0.45).m_82520_(0, 2.5, 0);
            Vec3 prevPt = skyApex;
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
                    // Smoke drifts backward along the curve's local direction, on every second
                    // step.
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
            // 55% of the roll; without a context the roll is 8, giving 4.4. The same target also
            // receives 100 through m_7311_.
            float featherDamage = featherResult.damage() * 0.55f;
            targetEntity.m_7311_(100);
            ElementHandler.addElement(player, (LivingEntity) targetEntity,
                Element.PYRO, featherDamage, 100, true, featherResult.isCrit());
        }

        /**
         * Wider scan than FrostConeSpell's: from three above to eight below the target's block,
         * top down, returning the Y one above the first matching block, or the target's own Y.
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
            // Empties the queue when the spell is removed.
            lockedTargets.clear();
        }

    }


    /**
     * Wind dash. At age 1 the caster is launched along the flattened direction, and the launch is
     * sent to a ServerPlayer caster's client. Until dashTicks the client draws wings and a trail
     * while the server draws a ring and hits each living entity in range once, knocking it back
     * against the dash direction. The dash ends on a horizontal collision, on coming to rest, or
     * after dashTicks, with a server-side arrival burst, and finishing also sets age to maxAge.
     */
    public static class WindDashSpell extends ActiveSpell {
        private final float hitRadius;
        private final float dashStrength;
        private final int dashTicks;
        private final Vec3 direction;
        /**
         * UUIDs already hit; each entity is hit at most once per dash.
         */
        private final Set<UUID> hitTargets = new HashSet<>();
        /**
         * Set when the dash ends so the arrival burst is not repeated.
         */
        private boolean finished = false;

        public WindDashSpell(String spellId, Level level, Vec3 pos, Player owner, DamageContext context, int durationTicks, int dashTicks, float hitRadius, float dashStrength, Vec3 direction) {
            // durationTicks becomes maxAge; when it exceeds dashTicks + 1 the extra ages never
            // run, since the dash end sets age to maxAge.
            super(spellId, level, pos, owner, null, context, durationTicks);
            this.dashTicks = dashTicks;
            this.hitRadius = hitRadius;
            this.dashStrength = dashStrength;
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

            Vec3 right = new Vec3(-direction.f_82481_, 0, direction.f_82479_).m_82541_();
            Vec3 up = new Vec3(0, 1, 0);

            // The launch is applied on both sides; the packet is only sent when the caster is a
            // ServerPlayer.
            if (age == 1) {
                // Stronger lift from the ground (0.38) than in the air (0.12).
                double upwardLift = caster.m_20096_() ? 0.38D : 0.12D;
                Vec3 launchVelocity = new Vec3(
                        direction.f_82479_ * dashStrength,
                        upwardLift,
                        direction.f_82481_ * dashStrength
                );
                caster.m_20256_(launchVelocity);
                caster.f_19812_ = true;
                caster.m_183634_();

                if (caster instanceof ServerPlayer) {
                    Networking.sendToClient((ServerPlayer) caster, new EntityVelocityPacket(launchVelocity.f_82479_, launchVelocity.f_82480_, launchVelocity.f_82481_));
                }

                if (!level.f_46443_) {
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS, 2.0f, 1.2f);
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12519_, SoundSource.PLAYERS, 1.2f, 1.8f);
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.5f, 0.8f);

                    Vec3 launchBurstPos = caster.m_20182_().m_82520_(0.0, 0.8, 0.0);
                    // 20 points on a 1.4-radius circle in the plane of rightDir and up, facing the
                    // dash, drifting backward at 0.15.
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

            // The first time age passes dashTicks the server fires the arrival burst; both sides
            // then mark the dash finished and end the spell.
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

            // Client wings and a light body trail drift opposite the dash.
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

            // From here on only the server runs: ring, hits and the early-stop check.
            if (level.f_46443_) {
                return;
            }

            // An 8-point ring of 0.8 radius around the caster's chest, facing the dash.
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

            // The caster's bounding box grown by hitRadius sideways and 1.2 vertically.
            AABB hitBox = caster.m_20191_().m_82377_(hitRadius, 1.2, hitRadius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                hitBox,
                e -> e != caster && !e.m_7307_(caster) && e.m_6084_());

            // Without a context the roll is 5 damage, no crit; one roll per tick for all new hits.
            DamageContext.DamageResult damageResult = context == null
                ? new DamageContext.DamageResult(5.0f, false)
                : context.resolve();
            for (LivingEntity target : targets) {
                if (hitTargets.contains(target.m_20148_())) {
                    continue;
                }
                hitTargets.add(target.m_20148_());

                ElementHandler.addElement(caster, target, Element.AERO, damageResult.damage(), 50, true, damageResult.isCrit());
                // m_147240_ is given 0.65 and the negated dash direction, then 0.28 is added
                // upward; the resulting motion is mirrored to a player target.
                target.m_147240_(0.65f, -direction.f_82479_, -direction.f_82481_);
                target.m_20256_(target.m_20184_().m_82520_(0, 0.28, 0));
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
                // The early stop fires the same burst as the timeout path and ends the spell.
                triggerArrivalImpact(caster);
                finished = true;
                this.age = this.maxAge;
            }
        }

        /**
         * Server-side end burst at the caster: two sounds, a light shake and 24 radial particles
         * with smoke on every second; it deals no damage.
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
            hitTargets.clear();
        }
    }

    /**
     * Wind ground slam. At age 1 the caster is driven down at 2.6 with a quarter of their
     * horizontal motion; every tick the drop is accumulated and m_183634_ is called on the caster.
     * When grounded after age 1, or at age 35, the server crashes: damage grows by 1.4 per block
     * fallen and the radius by 0.12 per block, up to 4.5 extra.
     */
    public static class SkyCrashSpell extends ActiveSpell {
        private final float baseRadius;
        private boolean crashed = false;
        /**
         * Starts at the caster's Y at construction, so the first tick measures from the cast
         * position.
         */
        private double lastRecordedY;
        /**
         * Only downward movement adds to this; rising never subtracts.
         */
        private float accumulatedFallDistance = 0f;

        public SkyCrashSpell(String spellId, Level level, Vec3 pos, Player owner, DamageContext context, int durationTicks, float baseRadius) {
            super(spellId, level, pos, owner, null, context, durationTicks);
            this.baseRadius = baseRadius;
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
                // Keeps 25% of the current horizontal motion and sets a 2.6 downward speed.
                Vec3 diveVelocity = new Vec3(current.f_82479_ * 0.25D, -2.6D, current.f_82481_ * 0.25D);
                caster.m_20256_(diveVelocity);
                caster.f_19812_ = true;
                caster.m_183634_();

                if (caster instanceof ServerPlayer) {
                    Networking.sendToClient((ServerPlayer) caster, new EntityVelocityPacket(diveVelocity.f_82479_, diveVelocity.f_82480_, diveVelocity.f_82481_));
                }

                if (level.f_46443_) {
                    // The client plays a fading dive sound for 14 ticks with a 4-tick fade; the
                    // server plays two world sounds.
                    playFadingSound(SoundEvents.f_11886_, SoundSource.PLAYERS, caster.m_20182_(), 2.0f, 0.6f, 14, 4);
                } else {
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11886_, SoundSource.PLAYERS, 2.0f, 0.6f);
                    level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12519_, SoundSource.PLAYERS, 1.4f, 0.6f);
                }
            }

            // Tracks how far the caster has dropped; this scales the landing damage and radius
            double currentY = caster.m_20186_();
            // A caster who rises 2 blocks and then drops 5 adds 5, not 3.
            if (currentY < lastRecordedY) {
                accumulatedFallDistance += (lastRecordedY - currentY);
            }
            lastRecordedY = currentY;
            // m_183634_ is called every tick on both sides, including after the crash until
            // removal.
            caster.m_183634_();

            // Nothing more after the crash or once age reaches maxAge.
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

            // A 16-point ring around the chest on every even age, server only.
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

            // Crash when grounded after age 1, or at age 35 regardless; the check above returns
            // first once age reaches maxAge, so the age-35 fallback only applies when maxAge is
            // above 35.
            if (age > 1 && (isPlayerGrounded(caster) || age >= 35)) {
                triggerCrashLanding(caster);
                crashed = true;
                age = maxAge;
            }
        }

        /**
         * True when m_20096_ or f_19863_ is set, or when the block directly below the caster's
         * block fails m_60795_ and passes m_280296_, so the crash can fire a tick before actual
         * contact.
         */
        private boolean isPlayerGrounded(Player player) {
            if (player.m_20096_() || player.f_19863_) {
                return true;
            }
            BlockPos pos = BlockPos.m_274446_(player.m_20182_());
            BlockPos below = pos.m_7495_();
            return !level.m_8055_(below).m_60795_() && level.m_8055_(below).m_280296_();
        }

        /**
         * Zeroes the caster's motion, stops the dive sound and sends the zero velocity to a
         * ServerPlayer caster, then plays the crash sounds and shake, spawns a ShockwaveEntity of
         * radius at least 4 with no damage, bursts particles and chips of the block below, and
         * hits every living entity in the totalRadius box with AERO and knockback. Example: roll
         * 10 and 20 blocks fallen give totalDamage 38; baseRadius 3 gives 3 + min(4.5, 2.4) = 5.4.
         */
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
            float totalDamage = damageResult.damage() + (accumulatedFallDistance * 1.4f);
            float totalRadius = baseRadius + Math.min(4.5f, accumulatedFallDistance * 0.12f);

            ShockwaveEntity shockwave = new ShockwaveEntity(level, crashPos, caster, (int) Math.max(4.0f, totalRadius), 0.0f);
            level.m_7967_(shockwave);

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

            // Block chips use the state of the block below the crash point, and are skipped when
            // it passes m_60795_.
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

            // The box spans totalRadius sideways and 4 vertically.
            AABB impactBox = new AABB(crashPos, crashPos)
                .m_82377_(totalRadius, 4.0, totalRadius);
            List<LivingEntity> enemies = level.m_6443_(LivingEntity.class,
                impactBox,
                e -> e != caster && !e.m_7307_(caster) && e.m_6084_());

            for (LivingEntity enemy : enemies) {
                ElementHandler.addElement(caster, enemy, Element.AERO, totalDamage, 80, true, damageResult.isCrit());
                Vec3 knockDir = enemy.m_20182_().m_82546_(crashPos).m_82541_();
                // A victim exactly at the crash point is launched straight up with no horizontal
                // push.
                if (knockDir.m_82556_() == 0.0) {
                    knockDir = new Vec3(0.0, 1.0, 0.0);
                }
                // Knockback of 1.4 outward plus 0.65 upward, mirrored to player victims.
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
            // Also stops the dive sound when the spell is removed, for a ServerPlayer caster.
            Player caster = getPlayer();
            if (caster instanceof ServerPlayer) {
                ((ServerPlayer) caster).f_8906_.m_9829_(new ClientboundStopSoundPacket(SoundEvents.f_11886_.m_11660_(), SoundSource.PLAYERS));
            }
        }
    }


    /**
     * Water whirlpool on the ground below pos. Until 14 ages before the end it pulls and spins
     * nearby entities, deals a HYDRO tick every 8 ages and heals the caster every 18; at 14 ages
     * before maxAge one geyser burst launches and damages everyone in range and heals the caster
     * by 1.5 × healPower.
     */
    public static class OceanMaelstromSpell extends ActiveSpell {

        private final float vortexRadius;
        /**
         * Amount passed to m_5634_ on the caster every 18 ages, and 1.5 times it at the geyser.
         */
        private final float healPower;
        /**
         * Guards the geyser so it fires once.
         */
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
            if (player == null || !player.m_6084_()) { age = maxAge; return; }

            // The center is recomputed from pos every tick, so it follows changes to the ground
            // below.
            Vec3 center = findGround(level, pos);


            if (age == 1) {
                if (level.f_46443_) {
                    // The client's fading sound lasts the whole spell, maxAge ticks, with a
                    // 20-tick fade.
                    playFadingSound(SoundEvents.f_11767_, SoundSource.PLAYERS, center, 2.0f, 1.2f, maxAge, 20);
                } else {
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11767_, SoundSource.PLAYERS, 2.0f, 1.2f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.0f, 0.7f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12537_, SoundSource.PLAYERS, 2.0f, 0.8f);
                }
            }


            // Vortex phase: pulls and spins enemies, heals the caster periodically
            if (age < maxAge - 14) {
                // Requested every vortex age, outside the server check; with maxAge 100 the vortex
                // runs through age 85.
                EtheriaParticles.send(level, center, "drawOceanMaelstrom", center, (double) vortexRadius, age);

                if (!level.f_46443_) {
                    if (age % 14 == 0) {
                        // Loop sounds every 14 ages.
                        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.4f, 0.8f);
                        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11775_, SoundSource.PLAYERS, 1.6f, 1.1f);
                    }

                    // The search box is vortexRadius + 1.5 sideways and 4.5 vertically, larger
                    // than the horizontal test below.
                    AABB suctionBox = new AABB(center, center).m_82377_(vortexRadius + 1.5, 4.5, vortexRadius + 1.5);
                    List<LivingEntity> targets = level.m_6443_(LivingEntity.class, suctionBox,
                            e -> e != player && !e.m_7307_(player) && e.m_6084_());

                    // Without a context the roll is 6 damage, no crit.
                    DamageContext.DamageResult damageResult = context == null ? 
                            new DamageContext.DamageResult(6f, false) : context.resolve();

                    for (LivingEntity target : targets) {
                        Vec3 toCenter = center.m_82546_(target.m_20182_());
                        // Horizontal distance only; height differences inside the box are ignored.
                        double flatDist = Math.sqrt(toCenter.f_82479_ * toCenter.f_82479_ + toCenter.f_82481_ * toCenter.f_82481_);

                        // Only entities within vortexRadius + 0.8 horizontally are pulled.
                        if (flatDist <= vortexRadius + 0.8) {
                            double normalizedDist = flatDist / vortexRadius;
                            double inForce =  0.26 + (normalizedDist * 0.30);
                            // normalizedDist is 0 at the center and 1 at the rim: the inward pull
                            // rises from 0.26 to 0.56 toward the rim while the spin falls from
                            // 0.73 to 0.35. At half radius: pull 0.41, spin 0.54.
                            double spinForce = 0.35 + ((1.0 - normalizedDist) * 0.38);

                            Vec3 inPull = new Vec3(toCenter.f_82479_, 0, toCenter.f_82481_).m_82541_().m_82490_(inForce);
                            // Spin direction is the horizontal perpendicular of the vector to the
                            // center; an entity exactly at the center gets neither pull nor spin.
                            Vec3 spinTangent = new Vec3(-toCenter.f_82481_, 0, toCenter.f_82479_).m_82541_().m_82490_(spinForce);

                            double verticalLift = 0.01;

                            // Keeps 55% of the current motion and adds pull, spin and a small
                            // lift; repeated each tick, this damps earlier motion.
                            Vec3 finalMotion = target.m_20184_()
                                    .m_82490_(0.55)
                                    .m_82549_(inPull)
                                    .m_82549_(spinTangent)
                                    .m_82520_(0, verticalLift, 0);

                            target.m_20256_(finalMotion);
                            if (target instanceof ServerPlayer sp)
                                Networking.sendToClient(sp, new EntityVelocityPacket(finalMotion.f_82479_, finalMotion.f_82480_, finalMotion.f_82481_));

                            if (age % 8 == 0) {
                                // 24% of the roll every 8 ages, e.g. 6 gives 1.44.
                                float tickDamage = damageResult.damage() * 0.24f;
                                ElementHandler.addElement(player, target, Element.HYDRO, tickDamage, 40, false, damageResult.isCrit());
                            }
                        }
                    }

                    // Heal pulse every 18 ages, with sounds at the caster and a stream drawn from
                    // the center to the caster's eye position.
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
                // Marked before the side check, so both sides stop the vortex phase together.
                geyserTriggered = true;
                if (!level.f_46443_) {
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 2f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12278_, SoundSource.PLAYERS, 2.2f, 0.6f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12519_, SoundSource.PLAYERS, 2f, 1.1f);
                    level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11824_, SoundSource.PLAYERS, 1.8f, 1.5f);

                    ScreenShakeEntity.summonShake(level, center, 18f, 0.05f, 24, 45);

                    BeamData outerBeam = new BeamData(
                            center.m_82520_(0, -0.6, 0), center.m_82520_(0, 26.0, 0),
                            new Color(25, 95, 195), new Color(195, 240, 255),
                            4.2f, 28, BeamData.BeamStyle.CROSS_LATERAL, 1f, 0f
                    );
                    // Outer beam up to 26 blocks and core beam up to 30, both sent to clients
                    // tracking the chunk at the center.
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(center))), new VFXSpawnPacket(outerBeam));

                    BeamData coreBeam = new BeamData(
                            center.m_82520_(0, -0.6, 0), center.m_82520_(0, 30.0, 0),
                            Color.WHITE, new Color(160, 230, 255),
                            1.8f, 24, BeamData.BeamStyle.CROSS_LATERAL, 1f, 0f
                    );
                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(center))), new VFXSpawnPacket(coreBeam));

                    EtheriaParticles.send(level, center, "drawMaelstromGeyser", center, (double) vortexRadius);

                    // Burst box of vortexRadius + 0.5 sideways and 6 vertically.
                    AABB burstBox = new AABB(center, center).m_82377_(vortexRadius + 0.5, 6.0, vortexRadius + 0.5);
                    List<LivingEntity> victims = level.m_6443_(LivingEntity.class, burstBox, e -> e != player && !e.m_7307_(player) && e.m_6084_());

                    DamageContext.DamageResult damageResult = context == null ? new DamageContext.DamageResult(6f, false) : context.resolve();
                    
                    // 95% of the roll, e.g. 6 gives 5.7.
                    float finalBurstDamage = damageResult.damage() * 0.95f;

                    for (LivingEntity victim : victims) {
                        ElementHandler.addElement(player, victim, Element.HYDRO, finalBurstDamage, 80, true, damageResult.isCrit());
                        Vec3 geyserLaunch = new Vec3(0.0, 1.15, 0.0); 
                        // The 1.15 upward launch is added to current motion, and the sum is
                        // mirrored to player victims.
                        victim.m_20256_(victim.m_20184_().m_82549_(geyserLaunch));
                        if (victim instanceof ServerPlayer sp) {
                            Networking.sendToClient(sp, new it.callefen.etheria.network.packets.EntityVelocityPacket(victim.m_20184_().f_82479_, victim.m_20184_().f_82480_, victim.m_20184_().f_82481_));
                        }
                    }
                    // A larger final heal for the caster.
                    player.m_5634_(healPower * 1.5f);
                }
            }
        }

        // Searches from a few blocks above down to below the target for a solid surface to stand on
        private Vec3 findGround(Level lvl, Vec3 targetPos) {
            // Scans from three above to eight below the target's block, top down, and returns a
            // point one above the first block that fails m_60795_ and passes m_280296_, at the
            // original X and Z; with none found, the input is returned.
            BlockPos base = BlockPos.m_274446_(targetPos);
            for (int dy = 3; dy >= -8; dy--) {
                BlockPos check = base.m_6630_(dy);
                if (!lvl.m_8055_(check).m_60795_() && lvl.m_8055_(check).m_280296_())
                    return new Vec3(targetPos.f_82479_, check.m_123342_() + 1.0, targetPos.f_82481_);
            }
            return targetPos;
        }

        /**
         * Nothing to release.
         */
        @Override
        public void onRemove() {}
    }


    /**
     * Water blade moved by the spell itself. Each tick it steps by velocity, ends at the first
     * block on the step, and on the server hits each new living entity along the step with HYDRO,
     * adding a push when the caster's hydromancer skill is active. It ends after three hits.
     */
    public static class AquaScalpelSpell extends ActiveSpell {

        /**
         * Blade position; both sides advance it each tick.
         */
        private Vec3 currentPos;
        /**
         * Blocks per tick; its horizontal part is also the push direction.
         */
        private final Vec3 velocity;
        /**
         * UUIDs already hit, excluded in the query filter.
         */
        private final Set<UUID> hitTargets = new HashSet<>();
        /**
         * Remaining hits; the blade ends when it reaches 0.
         */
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


            // Ray from current to next position against block collision shapes, ignoring fluids,
            // with the caster as the context entity.
            BlockHitResult blockHit = level.m_45547_(new ClipContext(currentPos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Any block hit ends the blade on both sides, without entity hits for that step; the
            // server adds splash sound and sparks at the hit point.
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                BlockPos hitBlockPos = blockHit.m_82425_();
                if (!level.f_46443_) {
                    level.m_5594_(null, hitBlockPos, SoundEvents.f_12278_, SoundSource.PLAYERS, 1.4f, 1.9f);
                    for (int i = 0; i < 14; i++)
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(200, 245, 255), 0.45f, 8, 0f), blockHit.m_82450_().f_82479_, blockHit.m_82450_().f_82480_ + 0.1, blockHit.m_82450_().f_82481_, (level.f_46441_.m_188500_() - 0.5) * 0.25, level.f_46441_.m_188500_() * 0.2, (level.f_46441_.m_188500_() - 0.5) * 0.2));
                }
                age = maxAge;
                return;
            }


            if (!level.f_46443_) {
                AABB sliceBox = new AABB(currentPos, nextPos).m_82400_(0.45);
                // Box covering the step, grown by 0.45; already-hit entities, the caster and
                // entities passing m_7307_ with the caster are filtered out.
                List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, sliceBox, e -> !hitTargets.contains(e.m_20148_()) && e != player && !e.m_7307_(player) && e.m_6084_());

                // Without a context the roll is 7 damage, no crit; one roll per step.
                DamageContext.DamageResult damageResult = context == null ? new DamageContext.DamageResult(7f, false) : context.resolve();

                for (LivingEntity enemy : enemies) {
                    hitTargets.add(enemy.m_20148_());
                    ElementHandler.addElement(player, enemy, Element.HYDRO, damageResult.damage(), 80, true, damageResult.isCrit());


                    // The push needs the hydromancer skill active and a positive value from
                    // getAnInt.
                    if (SkillsUtils.isSkillActive(player, "hydromancer")){
                        float pushBlocks = SkillsUtils.getAnInt(player, "hydromancer");
                        if (pushBlocks > 0f) {
                            Vec3 pushDir = new Vec3(velocity.f_82479_, 0.0, velocity.f_82481_);
                            if (pushDir.m_82556_() > 0.0) {
                                pushDir = pushDir.m_82541_();
                                // Strength is 0.35 + 0.25 per value; a value of 2 gives 0.85,
                                // added to the enemy's motion with a 0.22 lift. A velocity with no
                                // horizontal part skips the push.
                                double pushStrength = 0.35 + (pushBlocks * 0.25);

                                Vec3 newMotion = enemy.m_20184_().m_82520_(pushDir.f_82479_ * pushStrength, 0.22, pushDir.f_82481_ * pushStrength);
                                enemy.m_20256_(newMotion);
                                enemy.f_19812_ = true;
                                if (enemy instanceof ServerPlayer spEnemy)
                                    Networking.sendToClient(spEnemy, new EntityVelocityPacket(newMotion.f_82479_, newMotion.f_82480_, newMotion.f_82481_));
                            }
                        }
                    }

                    pierceLeft--;
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.5f, 1.9f);
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.3f, 2.0f);

                    for (int p = 0; p < 10; p++)
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(220, 250, 255), 0.5f, 8, 0f), enemy.m_20185_(), enemy.m_20186_() + enemy.m_20206_() * 0.5, enemy.m_20189_(), (level.f_46441_.m_188500_() - 0.5) * 0.3, 0.1, (level.f_46441_.m_188500_() - 0.5) * 0.3));

                    // After the third hit the loop stops, so other enemies in the same step are
                    // not hit; the trail is still drawn and the position still advances.
                    if (pierceLeft <= 0) { age = maxAge; break; }
                }


                int steps = 10;
                // Eleven trail points along the step, with smoke every third point drifting
                // against the velocity.
                for (int i = 0; i <= steps; i++) {
                    double t = (double) i / steps;
                    Vec3 pt = currentPos.m_165921_(nextPos, t);
                    Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(210, 245, 255), 0.45f, 6, 0f), pt.f_82479_, pt.f_82480_, pt.f_82481_, 0, 0, 0));
                    if (i % 3 == 0)
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowSmokeParticleData(new Color(190, 240, 255).getRGB(), 0.32f, 10, 0f, 2.6f, false, true, true), pt.f_82479_, pt.f_82480_, pt.f_82481_, -velocity.f_82479_ * 0.04, -velocity.f_82480_ * 0.04, -velocity.f_82481_ * 0.04));
                }
            }

            // The client advances too, keeping its copy in step; it only runs the block test.
            currentPos = nextPos;
        }


        /**
         * Clears the hit set when the spell is removed.
         */
        @Override
        public void onRemove() { hitTargets.clear(); }

    }


    /**
     * Bouncing water disc moved by the spell. Each tick it steps by velocity; on a block, the
     * server reflects it or, if a target is near, aims at the nearest one, and counts a bounce. On
     * hitting living entities it damages them, puts them on a 6-tick cooldown and aims at the next
     * nearest target. Block bounces and entity hits both count toward maxBounces, and the spell
     * ends when they reach 4.
     */
    public static class MirrorRicochetSpell extends ActiveSpell {

        private Vec3 currentPos;
        /**
         * Changed on bounces and chains; its length is kept on each redirect, except the 2% loss
         * on reflections.
         */
        private Vec3 velocity;
        /**
         * Counts block bounces and entity hits together.
         */
        private int bounces = 0;
        private final int maxBounces = 4;
        /**
         * Per-UUID cooldown that blocks both repeat hits and being chosen as the next target.
         */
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

            // Countdown first: a cooldown set to 6 reaches 0 and is removed on the sixth tick
            // after, when the entity can be hit again.
            Iterator<Map.Entry<UUID, Integer>> cdIter = targetCooldowns.entrySet().iterator();
            while (cdIter.hasNext()) {
                Map.Entry<UUID, Integer> entry = cdIter.next();
                int rem = entry.getValue() - 1;
                if (rem <= 0) cdIter.remove(); else entry.setValue(rem);
            }

            Vec3 nextPos = currentPos.m_82549_(velocity);
            BlockHitResult blockHit = level.m_45547_(new ClipContext(currentPos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));

            // On the client a block hit only returns without moving, so the client copy waits at
            // the wall.
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                if (!level.f_46443_) {
                    // Reflect the velocity across the hit face's normal
                    Direction dir = blockHit.m_82434_();
                    Vec3 normal = new Vec3(dir.m_122429_(), dir.m_122430_(), dir.m_122431_());
                    double dot = velocity.m_82526_(normal);
                    // Reflection v − 2(v·n)n, then 2% slower. Example: v = (0.8, −0.6, 0) on a
                    // floor with normal (0, 1, 0): dot −0.6, reflected (0.8, 0.6, 0) × 0.98 =
                    // (0.784, 0.588, 0).
                    Vec3 reflected = velocity.m_82546_(normal.m_82490_(2.0 * dot)).m_82490_(0.98);

                    // The disc restarts 0.2 off the hit face, so the next ray does not start
                    // inside the block.
                    Vec3 bouncePos = blockHit.m_82450_().m_82549_(normal.m_82490_(0.2));
                    bounces++;
                    currentPos = bouncePos;

                    level.m_5594_(null, BlockPos.m_274446_(bouncePos), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.8f, 1.9f);
                    level.m_5594_(null, BlockPos.m_274446_(bouncePos), SoundEvents.f_12277_, SoundSource.PLAYERS, 1.2f, 1.8f);
                    EtheriaParticles.send(level, bouncePos, "drawMirrorBounce", bouncePos, normal);

                    // A nearby target replaces the reflection: the disc aims at the target's mid
                    // height at the same speed, with a beam drawn to it.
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


                    // The spell ends on the fourth bounce; position stays at bouncePos for this
                    // tick.
                    if (bounces >= maxBounces) { age = maxAge; return; }
                }
                return;
            }


            if (!level.f_46443_) {
                // Hit box along the step, grown by 0.55, leaving out entities on cooldown, the
                // caster and entities passing m_7307_ with them.
                AABB hitBox = new AABB(currentPos, nextPos).m_82400_(0.55);
                List<LivingEntity> enemies = level.m_6443_(LivingEntity.class, hitBox, e -> !targetCooldowns.containsKey(e.m_20148_()) && e != player && !e.m_7307_(player) && e.m_6084_());

                // Without a context the roll is 5.5 damage, no crit.
                DamageContext.DamageResult damageResult = context == null ? new DamageContext.DamageResult(5.5f, false) : context.resolve();

                for (LivingEntity enemy : enemies) {
                    // The hit sets a 6-tick cooldown and counts as a bounce.
                    targetCooldowns.put(enemy.m_20148_(), 6);
                    bounces++;
                    ElementHandler.addElement(player, enemy, Element.HYDRO, damageResult.damage(), 60, true, damageResult.isCrit());
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.5f, 1.9f);
                    level.m_5594_(null, enemy.m_20183_(), SoundEvents.f_144245_, SoundSource.PLAYERS, 1.6f, 1.8f);

                    Vec3 startPos = currentPos;
                    // The next target is searched around the enemy just hit, which is itself
                    // excluded because its cooldown was set above.
                    LivingEntity nextTarget = findNearbyTarget(enemy.m_20182_());

                    // A chain needs a target and fewer than four bounces; otherwise the disc
                    // deflects randomly and, at four bounces, ends.
                    if (nextTarget != null && bounces < maxBounces) {
                        Vec3 targetCenter = nextTarget.m_20182_().m_82520_(0, nextTarget.m_20206_() * 0.5, 0);
                        // Aimed from the current position, keeping the speed.
                        velocity = targetCenter.m_82546_(startPos).m_82541_().m_82490_(velocity.m_82553_());
                        EtheriaParticles.send(level, startPos, "drawMirrorChain", startPos, targetCenter);
                        BeamData ricochetBeam = new BeamData(
                            startPos, targetCenter,
                            ElementsUtils.getColorByElement(Element.HYDRO), Color.WHITE,
                             0.7f, 8, BeamData.BeamStyle.CROSS_LATERAL, 1f, 0f
                        );
                        it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(new LevelChunk(level, new ChunkPos(BlockPos.m_274446_(startPos))), new VFXSpawnPacket(ricochetBeam));
                    } else {
                        // Random deflection of up to ±0.4, ±0.2 and ±0.4 added, then renormalized
                        // to the same speed.
                        Vec3 randDeflect = new Vec3((level.f_46441_.m_188500_() - 0.5) * 0.8, (level.f_46441_.m_188500_() - 0.5) * 0.4, (level.f_46441_.m_188500_() - 0.5) * 0.8);
                        velocity = velocity.m_82549_(randDeflect).m_82541_().m_82490_(velocity.m_82553_());
                        if (bounces >= maxBounces) { age = maxAge; break; }
                    }
                }

                // The disc itself is drawn each server tick at its current position and velocity.
                EtheriaParticles.send(level, currentPos, "drawMirrorDisc", currentPos, velocity, age);
            }

            // nextPos was computed with the old velocity, so a new direction takes effect from the
            // next tick.
            currentPos = nextPos;
        }

        /**
         * Returns the nearest living entity in a 12-block cube by squared distance, skipping the
         * caster, entities on cooldown, entities failing m_6084_ and entities passing m_5833_;
         * null when none qualify.
         */
        private LivingEntity findNearbyTarget(Vec3 searchCenter) {
            Player player = getPlayer();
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


        /**
         * Clears the cooldowns when the spell is removed.
         */
        @Override
        public void onRemove() { targetCooldowns.clear(); }

    }
}
