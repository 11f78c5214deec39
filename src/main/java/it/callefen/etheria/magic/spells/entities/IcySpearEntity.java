/*
 * A thrown CRYO spear projectile and its renderer. On each update it records where it started and,
 * while m_5776_ holds on its level, trails glowing, block and swirling particles; m_6043_ calls
 * m_146870_ once the tick count passes duration. A block hit ends it with a sound, and an entity
 * hit applies CRYO damage once per target, scaled by the distance flown from spawnPos. On leaving
 * the world, with f_46443_ false, it plays a burst of sound and particles. The nested Render
 * points a model along the current velocity.
 */
package it.callefen.etheria.magic.spells.entities;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.particles.BlockParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

/**
 * Damage comes from context when one is set, otherwise from the damage field; hitEntityIds and
 * spawnPos are the per-flight state that the hit logic depends on.
 */
public class IcySpearEntity extends ThrowableProjectile {

    private float damage;
    private int color;
    private int duration;

    /**
     * Optional damage source; when null, hits use the damage field with no crit.
     */
    private DamageContext context;

    /**
     * Null until the first update, or until it is restored from NBT; the distance damage
     * multiplier is measured from here.
     */
    private Vec3 spawnPos;
    /**
     * Ids from m_19879_ of every living entity already damaged; entries are never removed, so each
     * entity is damaged at most once per spear.
     */
    private final Set<Integer> hitEntityIds = new HashSet<>();

    public IcySpearEntity(EntityType<? extends ThrowableProjectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Same as the four-argument form with false passed to m_20242_.
     */
    public IcySpearEntity(Level level, float damage, int color, int duration) {
        super(EntityRegistry.ICY_SPEAR.get(), level);
        this.damage = damage;
        this.color = color;
        this.duration = duration;
        m_20242_(false);
    }

    /**
     * isGravity is passed unchanged to m_20242_.
     */
    public IcySpearEntity(Level level, float damage, int color, int duration, boolean isGravity) {
        super(EntityRegistry.ICY_SPEAR.get(), level);
        this.damage = damage;
        this.color = color;
        this.duration = duration;
        m_20242_(isGravity);
    }

    /**
     * Uses a fixed duration of 100 and passes false to m_20242_.
     */
    public IcySpearEntity(Level level, float damage, int color) {
        super(EntityRegistry.ICY_SPEAR.get(), level);
        this.damage = damage;
        this.color = color;
        this.duration = 100;
        m_20242_(false);
    }

    @Override
    protected float m_7139_() {
        return 0.008F;
    }

    @Override
    public void m_8119_() {
        // Set before the base update runs, so it holds the position the spear had on its first
        // update; a value loaded from NBT is kept.
        if (spawnPos == null) {
            spawnPos = this.m_20182_();
        }

        super.m_8119_();

        if (m_9236_().m_5776_()) {
            ParticleUtils.createParticle(
                    m_9236_(),
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.35f, 30, 0.9f),
                    m_20185_(),
                    m_20186_(),
                    m_20189_(),
                    2,
                    0.0, 0.0, 0.0,
                    0.01);

            ParticleUtils.createParticle(
                    m_9236_(),
                    new BlockParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.1f, 25, 0.25f),
                    m_20185_(),
                    m_20186_(),
                    m_20189_(),
                    2,
                    0.01, 0.01, 0.01,
                    0.05);

            float radius = 0.4f;
            // Advances 25 degrees per tick, so one full turn takes 14.4 ticks; at tick 20 the
            // angle is 500 % 360 = 140.
            float angle = (f_19797_ * 25.0f) % 360.0f;

            Vec3 deltaMovement = m_20184_();
            // Skips the swirl when nearly motionless, since normalizing a near-zero velocity gives
            // no usable direction.
            if (deltaMovement.m_82556_() > 1.0E-6) {
                deltaMovement = deltaMovement.m_82541_();
                
                // offset perpendicular to the flight direction, rotated each tick to swirl around the spear
                Vec3 perpendicular = new Vec3(-deltaMovement.f_82481_, 0, deltaMovement.f_82479_).m_82541_().m_82490_(radius);
                // A normal result has squared length 0.16 (0.4 squared), so a value below 0.1
                // means the horizontal components were too small to give a direction, as in
                // straight vertical flight; a perpendicular in the y-z plane is used instead.
                if (perpendicular.m_82556_() < 0.1) {
                    perpendicular = new Vec3(0, -deltaMovement.f_82481_, deltaMovement.f_82480_).m_82541_().m_82490_(radius);
                }

                Vec3 particlePos = this.m_20182_().m_82549_(perpendicular.m_82524_((float) Math.toRadians(angle)));
                
                // One particle per tick at the rotated offset, given a small downward velocity of
                // -0.02.
                m_9236_().m_7106_(
                    ParticleTypes.f_175821_,
                    particlePos.m_7096_(), particlePos.m_7098_(), particlePos.m_7094_(),
                    0, -0.02, 0
                );
            }

            // Only on even ticks, halving the rate of this particle.
            if (f_19797_ % 2 == 0) {
                ParticleUtils.createParticle(
                        m_9236_(),
                        ParticleTypes.f_123790_,
                        this.m_20182_(),
                        1,
                        0.15, 0.15, 0.15,
                        0.01);
            }
        }
    }

    @Override
    public void m_6043_() {
        // Strictly greater, so the spear lasts through the tick where the count equals duration.
        if (f_19797_ > duration) {
            m_146870_();
        }
    }

    /**
     * Declares no synced data; every field here is plain and written to NBT by hand.
     */
    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        BlockPos pos = result.m_82425_();
        BlockState state = m_9236_().m_8055_(pos);

        // The state is read before this check, but impact handling runs only when f_46443_ is
        // false.
        if (m_9236_().f_46443_)
            return;

        // Blocks whose state fails m_280555_ do not stop the spear.
        if (!state.m_280555_())
            return;

        // A high pitch of 3.0 at 0.75 volume, after which the spear is ended.
        m_9236_().m_5594_(null, pos, SoundEvents.f_144242_, SoundSource.MASTER, 0.75f, 3.0f);
        this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Filters run in order: side, non-living targets, the owner (matched by UUID), then
        // repeats; only a target that passes all four is damaged.
        if (m_9236_().f_46443_) {
            return;
        }

        if (!(result.m_82443_() instanceof LivingEntity livingEntity)) {
            return;
        }

        if (this.m_19749_() != null && this.m_19749_().m_20148_().equals(livingEntity.m_20148_())) {
            return;
        }

        // Set.add returns false for an id already present, which rejects a second hit on the same
        // entity.
        if (!hitEntityIds.add(livingEntity.m_19879_())) {
            return;
        }

        DamageContext.DamageResult damageResult;
        if (context != null) {
            // Resolved once per hit, so separate targets can get different damage or crit results.
            damageResult = context.resolve();
        } else {
            damageResult = new DamageContext.DamageResult(getDamage(), false);
        }

        // With base damage 8 after 10 blocks of flight the multiplier is 1.5, giving 12.
        float finalDamage = damageResult.damage() * getDistanceDamageMultiplier();

        if (this.m_19749_() instanceof Player player) {
            // Grants 2 MAGIC branch XP for each new target, and only when the owner is a Player.
            SkillsUtils.addXp(player, Branches.MAGIC, 2);
        }

        // A non-living owner is passed as null; the crit flag comes from the resolved result.
        ElementHandler.addElement(
                this.m_19749_() instanceof LivingEntity livingOwner ? livingOwner : null,
                livingEntity,
                Element.CRYO,
                finalDamage,
                200,
                true,
                damageResult.isCrit());
    }

    /**
     * Returns 1 + min(1, 0.05 × distance): 0 blocks gives 1.0, 10 blocks gives 1.5, and 20 or more
     * blocks caps at 2.0; a missing spawnPos gives 1.0.
     */
    private float getDistanceDamageMultiplier() {
        if (spawnPos == null) {
            return 1.0f;
        }

        double distance = this.m_20182_().m_82554_(spawnPos);
        return 1.0f + Math.min(1.0f, (float) (distance * 0.05f));
    }


    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();

        Level level = m_9236_();
        // Sound and particles are produced only when f_46443_ is false, after the base removal
        // handling.
        if (level.f_46443_) return;

        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 0.8f, 1.5f);
        
        Vec3 pos = this.m_20182_();

        // Three bursts at the final position: 25 glowing CRYO particles, 30 item particles and 15
        // of the type also used for the flight swirl.
        ParticleUtils.createParticle(
                m_9236_(),
                new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.7f, 25, 0.9f),
                pos,
                25,
                0.2, 0.2, 0.2,
                0.2);

        ParticleUtils.createParticle(
                m_9236_(),
                new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42201_)),
                pos,
                30,
                0.4, 0.4, 0.4,
                0.3);
                
        ParticleUtils.createParticle(
                m_9236_(),
                ParticleTypes.f_175821_,
                pos,
                15,
                0.3, 0.3, 0.3,
                0.05);
    }
    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        damage = compound.m_128457_("damage");
        color = compound.m_128451_("color");
        duration = compound.m_128451_("duration");
        // The spawn point is restored only when all three keys exist; otherwise it stays null and
        // is set again on the next update.
        if (compound.m_128441_("spawnX") && compound.m_128441_("spawnY") && compound.m_128441_("spawnZ")) {
            spawnPos = new Vec3(compound.m_128459_("spawnX"), compound.m_128459_("spawnY"), compound.m_128459_("spawnZ"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", damage);
        compound.m_128405_("color", color);
        compound.m_128405_("duration", duration);
        // context and hitEntityIds are not written, so after a reload hits fall back to the damage
        // field and the set starts empty.
        if (spawnPos != null) {
            compound.m_128347_("spawnX", spawnPos.f_82479_);
            compound.m_128347_("spawnY", spawnPos.f_82480_);
            compound.m_128347_("spawnZ", spawnPos.f_82481_);
        }
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        // Built through Forge NetworkHooks so the entity can be created on the receiving side.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public float getDamage() {
        return damage;
    }

    public int getColor() {
        return color;
    }

    public int getDuration() {
        return duration;
    }

    public DamageContext getContext() {
        return context;
    }

    public Vec3 getSpawnPos() {
        return spawnPos;
    }

    /**
     * Returns the live set itself; adding or removing ids changes which entities can still be hit.
     */
    public Set<Integer> getHitEntityIds() {
        return hitEntityIds;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

    public void setSpawnPos(Vec3 spawnPos) {
        this.spawnPos = spawnPos;
    }

    public static class Render extends EntityRenderer<IcySpearEntity> {

        /**
         * Geometry path looked up in GeometryStorage on every render call.
         */
        private final static ResourceLocation MODEL_LOC = new ResourceLocation(
                "etheria",
                "geometry/icy_spear");

        private final static ResourceLocation TEXTURE_LOC = new ResourceLocation(
                "etheria",
                "textures/entity/isy_spear.png");

        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(
                IcySpearEntity entity,
                float yaw,
                float partialTicks,
                PoseStack poseStack,
                MultiBufferSource bufferSource,
                int packedLight) {

            GeometryData model = GeometryStorage.getGeometry(MODEL_LOC);

            // Lowers the model by 0.2 before the rotations are applied.
            poseStack.m_85837_(0, -.2, 0);

            double x = entity.m_20184_().m_7096_();
            double y = entity.m_20184_().m_7098_();
            double z = entity.m_20184_().m_7094_();

            // Horizontal speed supplies the adjacent side for the pitch angle.
            double horizontalSpeed = Math.sqrt(x * x + z * z);

            // Yaw from x and z and pitch from y over horizontal speed: velocity (1, 0, 0) gives
            // yaw 90 degrees and pitch 0, while (0, 1, 0) gives pitch 90 degrees.
            double yawRadians = Math.atan2(x, z);
            double pitchRadians = Math.atan2(y, horizontalSpeed);

            // 180 degrees is added to the yaw before rotating about Axis.f_252436_, and pitch is
            // then applied about Axis.f_252529_.
            poseStack.m_252781_(Axis.f_252436_.m_252977_((float) Math.toDegrees(yawRadians) + 180f));

            poseStack.m_252781_(Axis.f_252529_.m_252977_((float) Math.toDegrees(pitchRadians)));

            // Uses the fixed light value 15728880 rather than the packedLight argument.
            model.renderModel(
                    poseStack,
                    bufferSource.m_6299_(RenderType.m_110452_(m_5478_(entity))),
                    15728880,
                    OverlayTexture.f_118083_);
        }

        @Override
        public @NotNull ResourceLocation m_5478_(@NotNull IcySpearEntity entity) {
            return TEXTURE_LOC;
        }

    }
}
