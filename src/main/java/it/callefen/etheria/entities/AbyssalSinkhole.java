/*
 * A lingering area effect that grows a pull field over its first 40 ticks, drags nearby entities
 * and torn-loose blocks toward its centre, damages living things that reach the core, and
 * detonates once its age reaches 240. On the server the tick writes the synced radius, counts down
 * per-target damage cooldowns, applies pull and core damage, turns random blocks into flying
 * falling blocks, and finally collapses. On the client the same tick only spawns spiral and stream
 * particles. The nested renderer draws the visual with a custom shader into a half-resolution
 * offscreen target, then stretches that target over the whole window. The static SOURCE_COLOR and
 * ENIGMA_COLOR are shared by every instance, and every ticking instance overwrites them.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.EtheriaClient;
import it.callefen.etheria.client.gui.overlay.TitleOverlayComponent;
import it.callefen.etheria.client.gui.overlay.data.IOverlayProvider;
import it.callefen.etheria.client.gui.overlay.data.OverlayComponent;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.base.IMageMiconEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.magemicon.Chapter;
import it.callefen.etheria.magic.magemicon.MageMiconUtils;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

public class AbyssalSinkhole extends Projectile implements IAnimatedEntity, IOverlayProvider, IMageMiconEntryItem {

    /**
     * Synced float holding the current pull radius; registered with 0 in m_8097_ and written each
     * tick from the server branch.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(AbyssalSinkhole.class, EntityDataSerializers.f_135029_);

    private final AnimationController controller = new AnimationController(this);
    /**
     * Living target mapped to remaining cooldown ticks; while an entity has an entry it cannot
     * take core damage again, and entries vanish when they count down or the entity is no longer
     * alive.
     */
    private final Map<LivingEntity, Integer> damageCooldowns = new ConcurrentHashMap<>();

    /**
     * Age in ticks at which the sinkhole collapses; also the divisor for the client and renderer
     * life progress.
     */
    private static final int MAX_LIFETIME = 240;
    private static final float MAX_SUCTION_RADIUS = 25.0f;
    /**
     * Distance from the centre inside which falling blocks are destroyed and living entities take
     * damage.
     */
    private static final float EVENT_HORIZON_RADIUS = 1.5f;

    private static final Color VOID_COLOR = new Color(5, 0, 15);
    /**
     * Not final because the tick re-rolls this and ENIGMA_COLOR every fifth tick; the values feed
     * tearing particles, the destroy effect and client streams for all instances alike.
     */
    private static Color SOURCE_COLOR = new Color(218, 205, 128);
    private static Color ENIGMA_COLOR = new Color(135, 72, 175);

    /**
     * Must be set by the spawner for core damage to happen; while null, entities are still pulled
     * and the final blast still hurts, but the core deals nothing.
     */
    public DamageContext context;

    public AbyssalSinkhole(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.m_20242_(true);
        this.f_19794_ = true;
    }

    @Override
    protected void m_8097_() {
        // Default 0 means the radius reads as empty until the first server tick writes a real
        // value.
        this.f_19804_.m_135372_(RADIUS, 0.0f);
    }

    @Override
    public AABB m_6921_() {
        // Returns the entity's own box grown by the full 25 on each side, whatever the current
        // radius is.
        return this.m_20191_().m_82377_(MAX_SUCTION_RADIUS, MAX_SUCTION_RADIUS, MAX_SUCTION_RADIUS);
    }

    @Override
    public boolean m_6783_(double pDistance) {
        // Answers true for any distance given.
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        this.controller.tick();

        // Runs before the side check, so colours are re-rolled on both server and client; with
        // several sinkholes alive, each one re-rolls the shared values.
        if(this.f_19797_ % 5 == 0) {
            SOURCE_COLOR = ElementsUtils.getRandomColorByElement(Element.SOURCE);
            ENIGMA_COLOR = ElementsUtils.getRandomColorByElement(Element.ENIGMA);
        }

        int age = this.f_19797_;
        // Radius grows linearly over the first 40 ticks and then holds: at age 10 it is 10/40 × 25
        // = 6.25, at age 30 it is 18.75, and from age 40 onward it stays at 25.
        float currentRadius = age < 40 ? Mth.m_14179_(age / 40.0f, 0.0f, MAX_SUCTION_RADIUS) : MAX_SUCTION_RADIUS;

        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(RADIUS, currentRadius);

            // Decrement first, then test: a cooldown stored as 10 is removed on the tenth later
            // tick, so the same entity can be hit again after 10 ticks; dead entities are dropped
            // at once.
            Iterator<Map.Entry<LivingEntity, Integer>> iterator = this.damageCooldowns.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<LivingEntity, Integer> entry = iterator.next();
                int timeLeft = entry.getValue() - 1;
                if (timeLeft <= 0 || !entry.getKey().m_6084_()) {
                    iterator.remove();
                } else {
                    entry.setValue(timeLeft);
                }
            }

            AABB suctionBox = this.m_20191_().m_82400_(currentRadius);
            // The query box is a cube, so the distance check below trims its corners back to a
            // sphere of currentRadius.
            List<Entity> entities = this.m_9236_().m_6249_(this, suctionBox, e -> e.m_6084_() && !e.m_5833_());

            for (Entity entity : entities) {
                // The owner is matched by UUID and never pulled or damaged.
                if(this.m_19749_() != null && entity.m_20148_().equals(this.m_19749_().m_20148_())) {
                    continue;
                }

                double distSqr = this.m_20280_(entity);
                double dist = Math.sqrt(distSqr);
                if (dist > currentRadius) continue;

                Vec3 pullDir = this.m_20182_().m_82546_(entity.m_20182_()).m_82541_();
                // Quadratic falloff from centre to edge: at the edge strength is 0, at half radius
                // (12.5 of 25) it is 0.25 × 0.45 = 0.1125, and right at the centre it nears 0.45;
                // falling blocks get 1.8×, so up to 0.81.
                double pullStrength = Math.pow(1.0 - (dist / currentRadius), 2.0) * 0.45;

                if (entity instanceof FallingBlockEntity) {
                    pullStrength *= 1.8;
                    entity.m_20242_(true);
                }

                // The pull is added to the existing velocity each tick, so pulled entities keep
                // accelerating; f_19812_ is set alongside each velocity change, as in the blast
                // code.
                entity.m_20256_(entity.m_20184_().m_82549_(pullDir.m_82490_(pullStrength)));
                entity.f_19812_ = true;

                // Inside the core, falling blocks are consumed with a sound, and living entities
                // are damaged only if a context exists and they have no active cooldown.
                if (dist <= EVENT_HORIZON_RADIUS) {
                    if (entity instanceof FallingBlockEntity) {
                        entity.m_146870_();
                        this.m_5496_(SoundEvents.f_215734_, 0.7f, 1.5f);
                    } else if (entity instanceof LivingEntity living) {
                        if (this.context != null && !this.damageCooldowns.containsKey(entity)) {
                            DamageContext.DamageResult result = this.context.resolve();
                            // A fresh DamageResult is resolved per hit, so damage and crit can
                            // differ between targets; the owner is passed only when it is a
                            // LivingEntity, otherwise null.
                            ElementHandler.addElement(this.m_19749_() instanceof LivingEntity ? (LivingEntity) this.m_19749_() : null, living, Element.PARADOXICAL, result.damage(), 20, true, result.isCrit());
                            this.damageCooldowns.put(living, 10);
                        }
                    }
                }
            }

            // Between ages 21 and 219, each tick has a one-in-three chance to tear out one block,
            // so on average about one block every three ticks.
            if (age > 20 && age < 220 && RandomUtils.random().nextInt(3) == 0) {
                tearEnvironment(currentRadius);
            }

            // Suoni di tensione
            if (age % 30 == 0) this.m_5496_(SoundEvents.f_11737_, 2.0f, 0.5f);
            // Ages divisible by 60 play both sounds in the same tick.
            if (age % 20 == 0) this.m_5496_(SoundEvents.f_215740_, 1.5f, 0.6f);

            // collapseAndExplode removes this entity, so the blast fires at most once even though
            // the test is greater-or-equal.
            if (age >= MAX_LIFETIME) {
                collapseAndExplode();
            }
        } else {
            // Client-side life fraction, e.g. age 204 gives 0.85, the point after which drawClient
            // adds rupture effects.
            float lifeProgress = (float) age / MAX_LIFETIME;
            drawClient(currentRadius, lifeProgress);
        }
    }

    /**
     * Picks one random block around the centre and, if it qualifies, launches it as a falling
     * block toward the centre; it is only called after age 20, so the radius is at least about 13
     * and every random bound below stays positive.
     */
    private void tearEnvironment(float radius) {
        ServerLevel serverLevel = (ServerLevel) this.m_9236_();
        BlockPos centerPos = this.m_20183_();

        // The cast binds before the multiply: at radius 25, rx and rz fall in −25..24 and ry in
        // −12..12, so the vertical spread is half the horizontal one.
        int rx = RandomUtils.random().nextInt((int) radius * 2) - (int)radius;
        int ry = RandomUtils.random().nextInt((int) radius) - (int)(radius / 2f);
        int rz = RandomUtils.random().nextInt((int) radius * 2) - (int)radius;

        BlockPos targetPos = centerPos.m_7918_(rx, ry, rz);
        BlockState state = this.m_9236_().m_8055_(targetPos);

        // Skips states for which m_60795_ holds and any whose m_60800_ value lies outside 0
        // inclusive to 50 exclusive.
        if (!state.m_60795_() && state.m_60800_(this.m_9236_(), targetPos) >= 0 && state.m_60800_(this.m_9236_(), targetPos) < 50) {
            FallingBlockEntity fallingBlock = FallingBlockEntity.m_201971_(this.m_9236_(), targetPos, state);
            fallingBlock.m_6034_(targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 0.5, targetPos.m_123343_() + 0.5);
            fallingBlock.f_31942_ = 1;
            // Horizontal speed is 5% of the offset back toward the centre (a block 20 east gets
            // −1.0 on x), plus an upward kick between 0.5 and 0.9.
            fallingBlock.m_20334_((centerPos.m_123341_() - targetPos.m_123341_()) * 0.05, 0.5 + RandomUtils.random().nextDouble() * 0.4, (centerPos.m_123343_() - targetPos.m_123343_()) * 0.05);
            this.m_9236_().m_7967_(fallingBlock);
            // The source position is set to Blocks.f_50016_'s default state with flag 3, so the
            // block now lives only as the spawned entity, which the pull later drags in and the
            // core consumes.
            this.m_9236_().m_7731_(targetPos, Blocks.f_50016_.m_49966_(), 3);

            serverLevel.m_8767_(new GlowingParticleData(SOURCE_COLOR, 0.25f, 20, 0.0f), targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 0.5, targetPos.m_123343_() + 0.5, 15, 0.2, 0.3, 0.2, 0.2);
        }
    }

    /**
     * Final blast within a 30-block box: pushes entities outward and hurts living ones with linear
     * falloff, plays four sounds, spawns the destroy effect and removes the sinkhole.
     */
    private void collapseAndExplode() {
        AABB blastBox = this.m_20191_().m_82400_(30);
        List<Entity> entities = this.m_9236_().m_6249_(this, blastBox, e -> e.m_6084_() && !e.m_5833_());

        for (Entity e : entities) {
            if (this.m_19749_() != null && e.m_20148_().equals(this.m_19749_().m_20148_())) continue;

            double dist = e.m_20270_(this);
            // Linear falloff clamped at zero: at 15 blocks it is 0.5, giving a push of 2.0 and 20
            // damage; the box corners beyond 30 blocks get nothing.
            double falloff = Math.max(0.0, 1.0 - (dist / 30.0));

            // Direction runs from the sinkhole to the entity, the opposite of the pull, so the
            // collapse throws away what the pull gathered.
            Vec3 pushDir = e.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            e.m_20256_(e.m_20184_().m_82549_(pushDir.m_82490_(4.0 * falloff)));
            e.f_19812_ = true;

            if (e instanceof LivingEntity living) {
                // Damage type comes from the level's m_269111_().m_269425_(), not from the
                // DamageContext, so the blast hurts even when context is null.
                living.m_6469_(this.m_9236_().m_269111_().m_269425_(), (float)(40.0 * falloff));
            }
        }

        BlockPos centerPos = this.m_20183_();
        this.m_9236_().m_5594_(null, centerPos, SoundEvents.f_11738_, SoundSource.HOSTILE, 3.0f, 0.5f);
        this.m_9236_().m_5594_(null, centerPos, SoundEvents.f_215740_, SoundSource.HOSTILE, 2.5f, 0.6f);
        this.m_9236_().m_5594_(null, centerPos, SoundEvents.f_12377_.get(), SoundSource.HOSTILE, 2.0f, 0.7f);
        this.m_9236_().m_5594_(null, centerPos, SoundEvents.f_11777_, SoundSource.HOSTILE, 2.0f, 0.5f);

        spawnDestroyEffect(this.m_20182_());

        // Removal comes last so the sounds and particles above still use this entity's level and
        // position.
        this.m_146870_();
    }

    private void spawnDestroyEffect(Vec3 pos) {
        // Local copies of the shared colours fix them for the whole burst.
        Color srcColor = SOURCE_COLOR;
        Color voidColor = VOID_COLOR;
        Color enigmaColor = ENIGMA_COLOR;

        ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(srcColor.getRGB(), 1.5f, 60, 0.0f, 1.0f, true, true, false), pos.f_82479_, pos.f_82480_, pos.f_82481_, 120, 0.8, 0.8, 0.8, 0.6);
        ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(Color.WHITE.getRGB(), 2.5f, 40, 0.0f, 1.0f, true, true, false), pos.f_82479_, pos.f_82480_, pos.f_82481_, 80, 0.2, 0.2, 0.2, 1.5);
        ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(enigmaColor.getRGB(), 2.0f, 70, 0.0f, 1.0f, true, true, false), pos.f_82479_, pos.f_82480_, pos.f_82481_, 100, 0.5, 0.5, 0.5, 0.8);

        ParticleUtils.drawAnimatedCyl(this.m_9236_(), pos, 0, 5.0, 70, 60, srcColor);
        ParticleUtils.drawAnimatedCyl(this.m_9236_(), pos, 5, 4.0, 50, 40, Color.WHITE);
        ParticleUtils.drawAnimatedCyl(this.m_9236_(), pos.m_82492_(0, 1, 0), 10, 6.0, 80, 50, voidColor);

        ParticleUtils.createSwirlParticleEffect(this.m_9236_(), new GlowingParticleData(voidColor, 0.7f, 100, 0.05f), pos, 4, 4, 80, -0.15f, -0.10f);
        ParticleUtils.createSwirlParticleEffect(this.m_9236_(), new GlowingParticleData(enigmaColor, 0.5f, 80, 0.1f), pos, 2, 3, 60, 0.2f, 0.1f);

        // Twelve wavy lines at 30° steps (π/6 × i) cover a full circle around the vertical axis,
        // each tilted by a random elevation within ±90° and reaching 12 blocks out.
        for(int i=0; i<12; i++) {
            double angle = (Math.PI / 6) * i;
            double yAngle = (RandomUtils.random().nextDouble() - 0.5) * Math.PI;
            double r = 12.0;
            Vec3 offset = new Vec3(Math.cos(angle) * Math.cos(yAngle) * r, Math.sin(yAngle) * r, Math.sin(angle) * Math.cos(yAngle) * r);
            ParticleUtils.createWavyLine(this.m_9236_(), new GlowingParticleData(srcColor, 0.4f, 60, 0.05f), pos, pos.m_82549_(offset), 0, 40, 15, 0.8f, RandomUtils.random().nextLong());
        }

        ParticleUtils.createParticle(this.m_9236_(), ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 50, 1.5, 1.5, 1.5, 0.1);
    }

    /**
     * Client-only particles each tick: inward spirals, random accretion streams, and rupture rings
     * near the end of life.
     */
    private void drawClient(float currentRadius, float lifeProgress) {
        Vec3 center = this.m_20182_();

        // The ENIGMA spiral starts 2 blocks below the centre every tick; the SOURCE one below runs
        // only on even ticks, with a smaller value in the matching argument position.
        ParticleUtils.drawParticlesToCenterWithSpiral(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.ENIGMA), RandomUtils.random().nextFloat(0.15f, 0.6f), 40 + RandomUtils.random().nextInt(1, 20), 0.03f), this.m_9236_(), this.m_20182_().m_82520_(0, -2, 0), center, 2, 4.0f, 0.5f, 1.5f, 0.1f);
        if (this.f_19797_ % 2 == 0) {
            ParticleUtils.drawParticlesToCenterWithSpiral(new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.SOURCE), RandomUtils.random().nextFloat(0.15f, 0.6f), 40 + RandomUtils.random().nextInt(1, 20), 0.03f), this.m_9236_(), this.m_20182_().m_82520_(0, -2, 0), center, 2, 3.0f, 0.5f, 1.5f, 0.05f);
        }

        // A 35% chance per tick of one stream; with radius 25 it starts 15 to 25 blocks out
        // horizontally and within ±8.75 blocks vertically (±35% of the radius).
        if (RandomUtils.random().nextFloat() < 0.35f) {
            double r = currentRadius * (0.6 + RandomUtils.random().nextDouble() * 0.4);
            double angle = RandomUtils.random().nextDouble() * Math.PI * 2;
            double heightOff = (RandomUtils.random().nextDouble() - 0.5) * (currentRadius * 0.7);
            Vec3 startPos = center.m_82520_(Math.cos(angle) * r, heightOff, Math.sin(angle) * r);

            ParticleUtils.EtherStream accretionStream = new ParticleUtils.EtherStream(
                    startPos,
                    center,
                    ENIGMA_COLOR,
                    SOURCE_COLOR,
                    0.5f, 0.22f, 9.0f, 25,
                    0.2f, 1.0f,
                    ParticleUtils.EtherStreamPaths.vortexPath(currentRadius * 0.15, 0.8 + RandomUtils.random().nextDouble() * 0.7),
                    this.m_9236_().m_46472_()
            );
            // The stream is handed to StreamManager rather than held here, so it can outlive this
            // tick and this entity.
            ParticleUtils.EtherStream.StreamManager.spawn(accretionStream);
        }

        // Past 85% of life (age 205 onward) two rings grow with age: at age 240 their size
        // arguments are 0.15 × 20 = 3.0 and 0.15 × 15 = 2.25.
        if (lifeProgress > 0.85f) {
            ParticleUtils.drawAnimatedCyl(this.m_9236_(), center, this.f_19797_, (lifeProgress - 0.85f) * 20f, ENIGMA_COLOR);
            ParticleUtils.drawAnimatedCyl(this.m_9236_(), center, this.f_19797_ + 10, (lifeProgress - 0.85f) * 15f, SOURCE_COLOR);

            Vec3 ruptureSpark = center.m_82520_((RandomUtils.random().nextDouble() - 0.5) * 1.5, (RandomUtils.random().nextDouble() - 0.5) * 1.5, (RandomUtils.random().nextDouble() - 0.5) * 1.5);
            ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(SOURCE_COLOR, 1.2f, 2, 0.0f), ruptureSpark.f_82479_, ruptureSpark.f_82480_, ruptureSpark.f_82481_, 0, 0, 0, 0);
        }
    }

    @Override
    public boolean shouldShowOverlay(Player player) {
        return true;
    }

    @Override
    public List<OverlayComponent> addOverlayComponents(List<OverlayComponent> components, boolean isExtendedMode) {
        // The incoming list and isExtendedMode are ignored; a new list holding only the title is
        // returned.
        List<OverlayComponent> list = new ArrayList<>();

        list.add(new TitleOverlayComponent("Abyssal Sinkhole"));

        return list;
    }

    @Override
    public Element getElement() {
        return Element.ENIGMA;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        // Forge's spawning packet lets the client build this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public AnimationController getController() {
        return this.controller;
    }

    /**
     * The animated entity is the sinkhole itself, the same object the controller was built with.
     */
    public Entity getAnimatedEntity() {
        return this;
    }

    /**
     * Renders the sinkhole as a screen-space shader effect: it fills a half-resolution offscreen
     * target with the black-hole shader, then draws that target as a full-window textured quad
     * over the main target, restoring projection and depth state afterward.
     */
    public static class Render extends EntityRenderer<AbyssalSinkhole> {
        /**
         * Loaded lazily on first render and shared by all sinkholes; reloaded when mc.m_91104_()
         * holds.
         */
        private static ShaderInstance BLACK_HOLE_SHADER = null;

        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public boolean m_5523_(AbyssalSinkhole pLivingEntity, Frustum pCamera, double pCamX, double pCamY, double pCamZ) {
            // Drawn only when m_20275_ of the camera coordinates is at most 400; the frustum
            // argument is not used.
            return pLivingEntity.m_20275_(pCamX, pCamY, pCamZ) <= 400.0D;
        }

        /**
         * Offscreen target shared by all renders, rebuilt whenever the window size changes.
         */
        private static RenderTarget blackHoleFBO = null;

        @Override
        public void m_7392_(@NotNull AbyssalSinkhole entityIn, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLightIn) {
            Minecraft mc = Minecraft.m_91087_();

            // The old shader is closed before reloading; on IOException nothing is drawn this
            // frame and the field stays null, so the next frame tries again.
            if (BLACK_HOLE_SHADER == null || mc.m_91104_()) {
                if (BLACK_HOLE_SHADER != null) {
                    BLACK_HOLE_SHADER.close();
                    BLACK_HOLE_SHADER = null;
                }
                try {
                    BLACK_HOLE_SHADER = new ShaderInstance(mc.m_91098_(),
                            new ResourceLocation("etheria", "black_hole"),
                            DefaultVertexFormat.f_85814_);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            Camera camera = mc.f_91063_.m_109153_();
            int fbWidth = mc.m_91268_().m_85441_();
            int fbHeight = mc.m_91268_().m_85442_();

            final int DOWNSCALE = 2;

            // A 1920×1080 window gives a 960×540 target; max(1, …) keeps a tiny window from
            // producing a zero-sized target.
            int fboWidth = Math.max(1, fbWidth / DOWNSCALE);
            int fboHeight = Math.max(1, fbHeight / DOWNSCALE);

            // Recreated when width or height no longer match; the previous target is released with
            // m_83930_ first.
            if (blackHoleFBO == null || blackHoleFBO.f_83915_ != fboWidth || blackHoleFBO.f_83916_ != fboHeight) {
                if (blackHoleFBO != null) blackHoleFBO.m_83930_();
                blackHoleFBO = new TextureTarget(fboWidth, fboHeight, true, Minecraft.f_91002_);
                blackHoleFBO.m_83936_(GL11.GL_LINEAR);
            }

            // breakProgress stays 0 until 80% of life (age 192), then rises to 1 at age 240, e.g.
            // age 216 gives (0.9 − 0.8) × 5 = 0.5; the scale goes from 1.1 at spawn to 2.6 at the
            // end.
            float lifeProgress = (float) entityIn.f_19797_ / MAX_LIFETIME;
            float breakProgress = 0.0f;
            if (lifeProgress >= 0.8f) {
                breakProgress = (lifeProgress - 0.8f) * 5.0f;
            }

            float blackHoleScale = 1.1f + (lifeProgress * 1.5f);

            Matrix4f projectionMatrix = RenderSystem.getProjectionMatrix();
            Matrix4f modelViewMatrix = poseStack.m_85850_().m_252922_();
            // Inverse of projection × model-view, passed to the shader as InverseTransformMatrix.
            Matrix4f inverseTransform = new Matrix4f(projectionMatrix).mul(modelViewMatrix).invert();

            // The offscreen target is cleared to fully transparent so areas the shader leaves
            // empty do not cover the scene.
            blackHoleFBO.m_83947_(true);
            RenderSystem.clearColor(0.0f, 0.0f, 0.0f, 0.0f);
            RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Depth test and depth writes are off for both full-screen quads, so they neither get
            // clipped by nor overwrite scene depth.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);

            RenderSystem.setShader(() -> BLACK_HOLE_SHADER);

            // Unit 1 receives a texture from the main target and unit 2 the noise image, matching
            // the DepthSampler = 1 and NoiseSampler = 2 assignments below; unit 0 is reselected so
            // later bindings land there.
            RenderSystem.activeTexture(GL13.GL_TEXTURE1);
            RenderSystem.bindTexture(mc.m_91385_().m_83980_());
            RenderSystem.activeTexture(GL13.GL_TEXTURE2);
            mc.m_91097_().m_174784_(new ResourceLocation("etheria", "textures/noise.png"));
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);

            if (BLACK_HOLE_SHADER.m_173348_("DepthSampler") != null) BLACK_HOLE_SHADER.m_173348_("DepthSampler").m_142617_(1);
            if (BLACK_HOLE_SHADER.m_173348_("NoiseSampler") != null) BLACK_HOLE_SHADER.m_173348_("NoiseSampler").m_142617_(2);
            if (BLACK_HOLE_SHADER.m_173348_("InverseTransformMatrix") != null) BLACK_HOLE_SHADER.m_173356_("InverseTransformMatrix").m_5679_(inverseTransform);

            Vec3 cameraPos = camera.m_90583_();
            Vec3 corePos = entityIn.m_20182_();
            // Camera offset relative to the core, so the shader works in coordinates centred on
            // the sinkhole.
            BLACK_HOLE_SHADER.m_173356_("CameraPosition").m_5889_(
                    (float)(cameraPos.f_82479_ - corePos.f_82479_),
                    (float)(cameraPos.f_82480_ - corePos.f_82480_),
                    (float)(cameraPos.f_82481_ - corePos.f_82481_)
            );

            BLACK_HOLE_SHADER.m_173356_("BlackHoleRotation").m_200759_(new Matrix3f().identity());

            if (mc.f_91073_ != null) {
                // Level time plus partial ticks divided by 20 gives smooth time in seconds.
                BLACK_HOLE_SHADER.m_173356_("STime").m_5985_((mc.f_91073_.m_46467_() + partialTicks) / 20.0f);
            }

            BLACK_HOLE_SHADER.m_173356_("Quality").m_142617_(0);
            BLACK_HOLE_SHADER.m_173356_("BreakingProgress").m_5985_(breakProgress);
            BLACK_HOLE_SHADER.m_173356_("BlackHoleScale").m_5985_(blackHoleScale);
            // Both sizes are the offscreen target's, not the window's, because this pass draws at
            // half resolution.
            BLACK_HOLE_SHADER.m_173356_("OutSize").m_7971_((float)fboWidth, (float)fboHeight);
            BLACK_HOLE_SHADER.m_173356_("ViewPort").m_142492_(0, 0, fboWidth, fboHeight);

            // Builds the view-ray basis: front has length 0.05, up is tan(fov/2) × 0.05, and left
            // is that times the aspect ratio; with 70° and 16:9, up ≈ 0.035 and left ≈ 0.062.
            double windowRatio = fbWidth / (double) fbHeight;
            double fov = Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_() / 2d)) * 0.05;
            double finalRatio = fov * windowRatio;

            Vector3f front = camera.m_253058_().mul(0.05F, new Vector3f());
            Vector3f left = camera.m_252775_().mul((float)finalRatio, new Vector3f());
            Vector3f up = camera.m_253028_().mul((float)fov, new Vector3f());

            float shakeYaw = 0.0f;
            float shakePitch = 0.0f;
            float shakeRoll = 0.0f;

            // Shake angles come from static fields in EtheriaClient.ForgeEvents; any exception
            // leaves them at 0.
            try {
                shakeYaw = EtheriaClient.ForgeEvents.lastShakeYaw;
                shakePitch = EtheriaClient.ForgeEvents.lastShakePitch;
                shakeRoll = EtheriaClient.ForgeEvents.lastShakeRoll;
            } catch (Exception ignored) {}

            Quaternionf yawRotation = new Quaternionf().fromAxisAngleDeg(0f, 1f, 0f, shakeYaw);
            Quaternionf pitchRotation = new Quaternionf().fromAxisAngleDeg(1f, 0f, 0f, shakePitch);
            Quaternionf rollRotation = new Quaternionf().fromAxisAngleDeg(0f, 0f, 1f, shakeRoll);

            // All three basis vectors get the same yaw, then pitch, then roll rotation, so camera
            // shake moves the effect along with the view.
            front.rotate(yawRotation).rotate(pitchRotation).rotate(rollRotation);
            left.rotate(yawRotation).rotate(pitchRotation).rotate(rollRotation);
            up.rotate(yawRotation).rotate(pitchRotation).rotate(rollRotation);

            BLACK_HOLE_SHADER.m_173356_("CameraFront").m_5889_(front.x(), front.y(), front.z());
            BLACK_HOLE_SHADER.m_173356_("CameraLeft").m_5889_(left.x(), left.y(), left.z());
            BLACK_HOLE_SHADER.m_173356_("CameraUp").m_5889_(up.x(), up.y(), up.z());

            // Core and glow use ENIGMA's base colour and the rim SOURCE's end colour, each blended
            // toward fixed red or orange as breakProgress goes 0→1; the glow divides by 450, so a
            // channel of 225 gives 0.5 where the core gets 0.88.
            java.awt.Color ENIGMA = ElementsUtils.getColorByElement(Element.ENIGMA);
            java.awt.Color SOURCE = ElementsUtils.getEndColorByElement(Element.SOURCE);

            if (BLACK_HOLE_SHADER.m_173348_("CustomColCore") != null) {
                BLACK_HOLE_SHADER.m_173356_("CustomColCore").m_5889_(
                        Mth.m_14179_(breakProgress, ENIGMA.getRed() / 255f, 1.0f),
                        Mth.m_14179_(breakProgress, ENIGMA.getGreen() / 255f, 0.1f),
                        Mth.m_14179_(breakProgress, ENIGMA.getBlue() / 255f, 0.0f)
                );
            }
            if (BLACK_HOLE_SHADER.m_173348_("CustomColRim") != null) {
                BLACK_HOLE_SHADER.m_173356_("CustomColRim").m_5889_(
                        Mth.m_14179_(breakProgress, SOURCE.getRed() / 255f, 1.0f),
                        Mth.m_14179_(breakProgress, SOURCE.getGreen() / 255f, 0.4f),
                        Mth.m_14179_(breakProgress, SOURCE.getBlue() / 255f, 0.0f)
                );
            }
            if (BLACK_HOLE_SHADER.m_173348_("CustomColGlow") != null) {
                BLACK_HOLE_SHADER.m_173356_("CustomColGlow").m_5889_(
                        Mth.m_14179_(breakProgress, ENIGMA.getRed() / 450f, 0.7f),
                        Mth.m_14179_(breakProgress, ENIGMA.getGreen() / 450f, 0.1f),
                        Mth.m_14179_(breakProgress, ENIGMA.getBlue() / 450f, 0.0f)
                );
            }

            // The current projection and sorting are saved here and restored after both passes.
            Matrix4f backupProjection = RenderSystem.getProjectionMatrix();
            VertexSorting backupSorting = RenderSystem.getVertexSorting();
            // Pixel-space orthographic projection with y flipped (top is 0), so the quad below
            // covers exactly the offscreen target.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0f, (float)fboWidth, (float)fboHeight, 0f, -1000f, 3000f), VertexSorting.f_276633_);

            Tesselator tessellator = Tesselator.m_85913_();
            BufferBuilder bufferBuilder = tessellator.m_85915_();
            // Position-only quad over the whole target; the shader computes every pixel from the
            // uniforms and samplers.
            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);

            bufferBuilder.m_5483_(0, fboHeight, 0).m_5752_();
            bufferBuilder.m_5483_(fboWidth, fboHeight, 0).m_5752_();
            bufferBuilder.m_5483_(fboWidth, 0, 0).m_5752_();
            bufferBuilder.m_5483_(0, 0, 0).m_5752_();

            BufferUploader.m_231202_(bufferBuilder.m_231175_());

            // Back on the main target, the offscreen texture is stretched over the full window
            // with linear filtering, so the half-resolution result is upscaled.
            mc.m_91385_().m_83947_(true);
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0f, (float)fbWidth, (float)fbHeight, 0f, -1000f, 3000f), VertexSorting.f_276633_);
            RenderSystem.setShader(GameRenderer::m_172817_);
            RenderSystem.setShaderTexture(0, blackHoleFBO.m_83975_());
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            // The bottom edge of the screen gets v = 0 and the top v = 1, matching the flipped
            // projection so the image is not drawn upside down.
            bufferBuilder.m_5483_(0, fbHeight, 0).m_7421_(0, 0).m_5752_();
            bufferBuilder.m_5483_(fbWidth, fbHeight, 0).m_7421_(1, 0).m_5752_();
            bufferBuilder.m_5483_(fbWidth, 0, 0).m_7421_(1, 1).m_5752_();
            bufferBuilder.m_5483_(0, 0, 0).m_7421_(0, 1).m_5752_();
            BufferUploader.m_231202_(bufferBuilder.m_231175_());

            // Restores the saved projection and turns depth test, depth writes and blending back
            // on or off for the following rendering.
            RenderSystem.setProjectionMatrix(backupProjection, backupSorting);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }

        @Override
        public @NotNull ResourceLocation m_5478_(AbyssalSinkhole entityIn) {
            // Returns an empty texture, since the visual comes entirely from the shader pass.
            return new ResourceLocation("etheria", "textures/entity/empty.png");
        }
    }

    @Override
    public Chapter getChapter() {
        // Links this effect to the "void_singularity" entry in the "ultimate" chapter.
        return MageMiconUtils.getChapter("ultimate", "void_singularity");
    }
}
