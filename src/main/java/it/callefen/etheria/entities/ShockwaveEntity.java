/*
 * An expanding ring entity. Each call of m_8119_ grows a synced radius by speed and removes the
 * entity through m_146870_ once the radius passes maxRadius. Where f_46443_ is false, it damages
 * living entities inside the band swept this step and records their UUIDs so each is hit once,
 * then pushes them outward. Where f_46443_ is true, it scatters ring particles and turns surface
 * blocks under the ring into FlyingBlockEntity instances added straight to the ClientLevel.
 * setMaxRadius and setSpeed only take effect on the side where f_46443_ is false, because the
 * other side overwrites these fields from the synced data on every call.
 */
package it.callefen.etheria.entities;

import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.registry.EntityRegistry;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkHooks;

public class ShockwaveEntity extends Entity {

    /**
     * These three accessors mirror radius, maxRadius and speed, so that both sides grow the ring
     * the same way.
     */
    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(ShockwaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_MAX_RADIUS = SynchedEntityData.m_135353_(ShockwaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_SPEED = SynchedEntityData.m_135353_(ShockwaveEntity.class, EntityDataSerializers.f_135029_);

    /**
     * With the defaults, the radius starts at 0.5 and steps by 0.5. It is 15.0 after 29 steps,
     * which is not above 15, and 15.5 after the 30th step, so the entity is removed on the 30th
     * call.
     */
    private float maxRadius = 15.0f;
    private float speed = 0.5f;
    private float damage = 15.0f;
    private LivingEntity owner = null;
    private DamageContext context;

    /**
     * This set is never cleared, so an entity is damaged at most once per shockwave, even if the
     * ring band could reach it again.
     */
    private final Set<UUID> hitEntities = new HashSet<>();

    /**
     * Shared by every shockwave. Flying blocks take ids counting down from -10000, and the
     * count carries on across shockwaves.
     */
    private static int COUNTER = -10000;

    public ShockwaveEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * This constructor leaves speed at 0.5 and context at null, so damage stays a flat amount
     * until setSpeed or setContext are called.
     */
    public ShockwaveEntity(Level level, Vec3 position, LivingEntity owner, float maxRadius, float damage) {
        this(EntityRegistry.SHOCKWAVE.get(), level);
        this.m_146884_(position);
        this.owner = owner;
        this.maxRadius = maxRadius;
        this.damage = damage;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_RADIUS, 0.5f);
        this.f_19804_.m_135372_(DATA_MAX_RADIUS, 15.0f);
        this.f_19804_.m_135372_(DATA_SPEED, 0.5f);
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public void setRadius(float radius) {
        this.f_19804_.m_135381_(DATA_RADIUS, radius);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // One side publishes its fields into the synced data and the other copies them back, so
        // the two sides agree on the ring size before it is advanced.
        if (m_9236_().f_46443_) {
            maxRadius = this.f_19804_.m_135370_(DATA_MAX_RADIUS);
            speed = this.f_19804_.m_135370_(DATA_SPEED);
        } else {
            this.f_19804_.m_135381_(DATA_MAX_RADIUS, maxRadius);
            this.f_19804_.m_135381_(DATA_SPEED, speed);
        }

        float prevRadius = getRadius();
        float radius = prevRadius + speed;
        setRadius(radius);

        // The removal check uses the new radius, so the step that crosses maxRadius neither deals
        // damage nor spawns effects.
        if (getRadius() > maxRadius) {
            this.m_146870_();
            return;
        }

        if (!m_9236_().f_46443_) {
            double height = 1.5;

            // The box starts at the entity's own Y, so anything standing below the origin is never
            // considered.
            AABB damageBox = new AABB(
                    m_20185_() - radius, m_20186_(), m_20189_() - radius,
                    m_20185_() + radius, m_20186_() + height, m_20189_() + radius
            );

            // The owner is excluded by UUID. With no owner, the comparison is made against a fresh
            // random UUID, so no entity is excluded for that reason.
            m_9236_().m_6443_(LivingEntity.class, damageBox,
                    player -> !hitEntities.contains(player.m_20148_()) &&
                            !player.m_20148_().equals(owner == null ? UUID.randomUUID() : owner.m_20148_())
            ).forEach(player -> {
                double distSq = player.m_20275_(m_20185_(), m_20186_(), m_20189_());
                double outerSq = radius * radius;
                double innerSq = prevRadius * prevRadius;

                // Only entities whose squared distance falls in the band (prevRadius², radius²]
                // are hit, so each point is crossed once. For example, with prevRadius 4.0 and
                // radius 4.5, an entity 4.2 away gives 17.64, which lies in (16, 20.25] and is
                // hit. The entity must also pass m_20096_ and sit lower than 1.5 above the origin.
                if (distSq <= outerSq && distSq > innerSq && player.m_20096_() && player.m_20186_() < m_20186_() + height) {

                    // Without a DamageContext, the flat damage value is applied. Otherwise the
                    // context's resolved damage and crit flag are routed through
                    // ElementHandler.addElement as AERO.
                    if (context == null) {
                        player.m_6469_(m_269291_().m_269425_(), damage);
                    } else {
                        DamageContext.DamageResult resolve = context.resolve();
                        ElementHandler.addElement(owner, player, Element.AERO, resolve.damage(), 40, true, resolve.isCrit());
                    }

                    // The push is the unit vector from the centre to the entity. Only its x and z
                    // are used, scaled by 1.5, and a fixed 0.6 is added upward. An entity due east
                    // gains (1.5, 0.6, 0) on top of its current motion.
                    Vec3 knockback = player.m_20182_().m_82546_(m_20182_()).m_82541_();
                    player.m_20256_(player.m_20184_().m_82520_(knockback.f_82479_ * 1.5, 0.6, knockback.f_82481_ * 1.5));
                    player.f_19864_ = true;

                    hitEntities.add(player.m_20148_());
                }
            });
        }

        if (m_9236_().f_46443_) {
            // There are four candidate particle slots per unit of radius, and each is drawn only
            // when the random boolean from f_46441_ is true.
            int particleCount = (int) (radius * 4);
            for (int i = 0; i < particleCount; i++) {
                if (m_9236_().f_46441_.m_188499_()) {
                    double angle = (2 * Math.PI * i) / particleCount;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;

                    m_9236_().m_7106_(
                            ParticleTypes.f_123777_,
                            m_20185_() + offsetX, m_20186_(), m_20189_() + offsetZ,
                            0, 0, 0
                    );
                }
            }

            BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();

            // There are six sample points per unit of radius. For example, radius 5 gives 30
            // points spaced 12 degrees apart.
            final int blockEffectPoints = (int) (radius * 6);

            for (int i = 0; i < blockEffectPoints; i++) {
                double angle = 2 * Math.PI * i / blockEffectPoints;

                double blockX = m_20185_() + Math.cos(angle) * radius;
                double blockZ = m_20189_() + Math.sin(angle) * radius;
                double blockY = m_20186_() + 2;

                mutablePos.m_122169_(blockX, blockY, blockZ);
                // The walk starts 2 above the origin and takes at most 8 steps, so the lowest
                // block checked is 6 below the origin, or the level's m_141937_ bound if that is
                // reached first.
                int tries = 0;
                BlockState state = m_9236_().m_8055_(mutablePos);

                // Walk down from above the ring until a non-air block is found
                while (state.m_60795_() && mutablePos.m_123342_() > m_9236_().m_141937_() && tries++ < 8) {
                    mutablePos.m_122184_(0, -1, 0);
                    state = m_9236_().m_8055_(mutablePos);
                }

                // The sample is skipped if the walk ended still on air, or on a liquid or an
                // invisible block.
                if (state.m_60795_() ||
                    state.m_60734_() instanceof LiquidBlock ||
                    state.m_60799_() == RenderShape.INVISIBLE) continue;

                // Adjacent angles often land on the same block, and the ring passes over a block
                // on several steps, so hitBlocks lets each position be launched once per
                // shockwave.
                BlockPos original = mutablePos.m_7949_();
                if (hitBlocks.contains(original)) {
                    continue;
                }

                hitBlocks.add(original);

                createBlock(original, state, radius);
            }
        }
    }
    /**
     * This set is declared after the tick code that uses it and is never cleared.
     */
    private final Set<BlockPos> hitBlocks = new HashSet<>();

    /**
     * The block is launched straight up with speed 0.3 + radius × 0.01. For example, radius 10
     * gives 0.4, so blocks further out jump slightly higher. It then gets a sound and two break
     * particles.
     */
    private void createBlock(BlockPos blockPos, BlockState state, float radius) {
        FlyingBlockEntity flyingBlock = new FlyingBlockEntity(m_9236_(), blockPos, state);
        double baseForce = 0.3;
        double distanceFactor = 0.01;
        double score = baseForce + radius * distanceFactor;
        // Each launched block takes the current COUNTER value as its id, and the counter moves one
        // step further down.
        flyingBlock.m_20234_(COUNTER--);
        flyingBlock.m_20334_(0, score, 0);
        onClient(m_9236_(), flyingBlock);
        m_9236_().m_245747_(blockPos, state.getSoundType(m_9236_(), blockPos, null).m_56775_(), SoundSource.BLOCKS, 1.0f, 0.8f, false);

        for (int k = 0; k < 2; ++k) {
            m_9236_().m_7106_(
                    new BlockParticleOption(ParticleTypes.f_123794_, state),
                    blockPos.m_123341_() + 0.5 + (f_19796_.m_188500_() - 0.5),
                    blockPos.m_123342_() + 0.5,
                    blockPos.m_123343_() + 0.5 + (f_19796_.m_188500_() - 0.5),
                    0.0, 0.0, 0.0
            );
        }
    }

    @OnlyIn(Dist.CLIENT)
    public void onClient(Level level, FlyingBlockEntity flyingBlock) {
        // Levels that are not a ClientLevel are ignored, so the flying block is never added
        // anywhere else.
        if (level instanceof ClientLevel clientLevel) {
            clientLevel.m_104627_(flyingBlock.m_19879_(), flyingBlock);
        }
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only MaxRadius and Damage persist. After loading, speed falls back to 0.5, owner and
        // context to null, and the radius to the 0.5 defined in m_8097_.
        if (tag.m_128441_("MaxRadius")) maxRadius = tag.m_128457_("MaxRadius");
        if (tag.m_128441_("Damage")) damage = tag.m_128457_("Damage");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("MaxRadius", maxRadius);
        tag.m_128350_("Damage", damage);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }
}
