/*
 * Defines a hostile mob that swims and walks, comes in a normal or an unusual variant, and is
 * pushed away from any AnchorOfSource closer than 4.2. Where f_46443_ is false the constructor
 * rolls the variant at 40% and each tick copies the current target's id into TARGET_ID; where it
 * is true that id is compared with the nearest player's to pick calm or aggro eye colors, followed
 * by variant-specific ambient particles. The variant also decides which custom goal can run:
 * EchoDashGoal only for normal ones, lunging at targets between 4 and 10 away, and EchoShootGoal
 * only for unusual ones, holding between 8 and 12 and firing EchoProjectile.
 */
package it.callefen.etheria.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.registry.ParticleRegistry;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

import org.jetbrains.annotations.NotNull;

public class ShatteredEcho extends Monster {

    /**
     * IS_UNUSUAL is saved under "IsUnusual"; TARGET_ID is never saved, and -1 in it means no
     * target.
     */
    private static final EntityDataAccessor<Boolean> IS_UNUSUAL = SynchedEntityData.m_135353_(ShatteredEcho.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(ShatteredEcho.class, EntityDataSerializers.f_135028_);

    /**
     * Eye colors are chosen by variant and by whether the echo is targeting the nearest player.
     */
    private static final Color NORMAL_CALM_EYE = new Color(220, 240, 255);
    private static final Color NORMAL_AGGRO_EYE = new Color(255, 30, 100);
    private static final Color UNUSUAL_CALM_EYE = new Color(200, 100, 255);
    private static final Color UNUSUAL_AGGRO_EYE = new Color(150, 0, 255);
    /**
     * Color of the particle drawn where an anchor pushes the echo back.
     */
    private static final Color SHIELD_HIT_COLOR = ElementsUtils.getColorByElement(Element.SOURCE);

    public ShatteredEcho(EntityType<? extends Monster> type, Level world) {
        super(type, world);
        this.m_21441_(BlockPathTypes.WATER, 0.0F);
        this.f_21342_ = new SmoothSwimmingMoveControl(this, 85, 10, 0.05F, 0.1F, true);

        // Only the side where f_46443_ is false rolls the variant, and the result reaches the
        // other side through synced data; a loaded entity has this roll overwritten by m_7378_.
        if (!world.f_46443_) {
            this.setUnusual(this.f_19796_.m_188501_() < 0.4f);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // TARGET_ID starts at -1, the same value the tick writes when there is no target.
        this.f_19804_.m_135372_(IS_UNUSUAL, false);
        this.f_19804_.m_135372_(TARGET_ID, -1);
    }

    public boolean isUnusual() { return this.f_19804_.m_135370_(IS_UNUSUAL); }
    public void setUnusual(boolean unusual) { this.f_19804_.m_135381_(IS_UNUSUAL, unusual); }

    @Override
    public void m_7380_(@NotNull CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128379_("IsUnusual", this.isUnusual());
    }

    @Override
    public void m_7378_(@NotNull CompoundTag compound) {
        super.m_7378_(compound);
        this.setUnusual(compound.m_128471_("IsUnusual"));
    }

    @Override
    protected void m_8099_() {
        // Both custom goals share priority 1, but their m_8036_ conditions split on isUnusual(),
        // so for any echo at most one of them can start.
        this.f_21345_.m_25352_(1, new EchoDashGoal(this));
        this.f_21345_.m_25352_(1, new EchoShootGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, false));
        this.f_21345_.m_25352_(3, new MoveTowardsRestrictionGoal(this, 1.0D));
        this.f_21345_.m_25352_(4, new RandomSwimmingGoal(this, 1.0D, 10));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));

        // Players are the only target type, so the aggro check and both custom goals only ever act
        // on players.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_6040_() { return true; }

    @Override
    public boolean m_6063_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Anchor repulsion runs on both sides so motion changes stay in step; its particles and
        // sound are limited to the side where f_46443_ is true.
        this.checkAnchorCollision();

        if (this.m_9236_().f_46443_) {
            // Aggro means the synced target id equals the id of the nearest player within 16;
            // targeting a farther player while another is closer shows calm eyes.
            Player nearestPlayer = this.m_9236_().m_45930_(this, 16.0);
            boolean isAggro = nearestPlayer != null && this.f_19804_.m_135370_(TARGET_ID) == nearestPlayer.m_19879_();

            this.spawnEyeParticles(isAggro);
            this.spawnAmbientParticles();
        } else {
            LivingEntity currentTarget = this.m_5448_();
            // The current target's id, or -1 without one, is written every tick so the other
            // side's aggro check stays current.
            this.f_19804_.m_135381_(TARGET_ID, currentTarget != null ? currentTarget.m_19879_() : -1);
        }
    }

    private void checkAnchorCollision() {
        // The search box is the bounding box grown by 6, wider than the 4.2 danger radius, so any
        // anchor that can matter is found; distances are then measured center to center.
        List<AnchorOfSource> anchors = this.m_9236_().m_45976_(
                AnchorOfSource.class,
                this.m_20191_().m_82400_(6.0D)
        );

        for (AnchorOfSource anchor : anchors) {
            if (anchor == null || !anchor.m_6084_()) continue;

            Vec3 anchorPos = anchor.m_20182_().m_82520_(0, anchor.m_20206_() / 2.0F, 0);
            Vec3 myCenter = this.m_20182_().m_82520_(0, this.m_20206_() / 2.0F, 0);

            double distance = anchorPos.m_82554_(myCenter);
            double dangerRadius = 4.2D;

            if (distance < dangerRadius) {
                Vec3 dirOut = myCenter.m_82546_(anchorPos).m_82541_();
                // Push strength is (4.2 - distance) × 0.4 + 0.1: at distance 2.2 it is 0.9, just
                // inside the edge it is about 0.1. Several anchors in range each add their own
                // push.
                double repelStrength = (dangerRadius - distance) * 0.4D + 0.1D;

                Vec3 currentMotion = this.m_20184_();
                this.m_20256_(currentMotion.m_82520_(
                        dirOut.f_82479_ * repelStrength,
                        dirOut.f_82480_ * repelStrength,
                        dirOut.f_82481_ * repelStrength
                ));
                this.f_19812_ = true;

                // Every fifth tick a particle appears 4 from the anchor center toward the echo,
                // close to the rim of the danger sphere, with a sound whose pitch varies between
                // 0.7 and 1.2.
                if (this.m_9236_().f_46443_ && this.f_19797_ % 5 == 0) {
                    double cx = anchorPos.f_82479_ + dirOut.f_82479_ * 4.0D;
                    double cy = anchorPos.f_82480_ + dirOut.f_82480_ * 4.0D;
                    double cz = anchorPos.f_82481_ + dirOut.f_82481_ * 4.0D;

                    this.m_9236_().m_7106_(new GlowingParticleData(SHIELD_HIT_COLOR, 0.35f, 20, 0.0f), cx, cy, cz, dirOut.f_82479_ * 0.1D, dirOut.f_82480_ * 0.1D, dirOut.f_82481_ * 0.1D);
                    this.m_9236_().m_7785_(this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_144243_, SoundSource.HOSTILE, 0.6f, 0.7f + this.f_19796_.m_188501_() * 0.5f, false);
                }
            }
        }
    }

    /**
     * Builds a forward vector from negated yaw and pitch, places two eyes 0.35 ahead at eye height
     * and 0.18 to each side along a horizontal right vector, and layers a white core under a
     * larger colored glow.
     */
    private void spawnEyeParticles(boolean isAggro) {
        float yaw = this.m_6080_();
        float pitch = this.m_146909_();
        double yawRad = Math.toRadians(-yaw);
        double pitchRad = Math.toRadians(-pitch);

        Vec3 forward = new Vec3(
                Math.sin(yawRad) * Math.cos(pitchRad),
                -Math.sin(pitchRad),
                Math.cos(yawRad) * Math.cos(pitchRad)
        ).m_82541_();

        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_).m_82541_().m_82490_(0.18D);

        double x = this.m_20185_() + forward.f_82479_ * 0.35D;
        double y = this.m_20186_() + this.m_20192_() + forward.f_82480_ * 0.35D;
        double z = this.m_20189_() + forward.f_82481_ * 0.35D;

        Color eyeColor = isUnusual() ? (isAggro ? UNUSUAL_AGGRO_EYE : UNUSUAL_CALM_EYE) : (isAggro ? NORMAL_AGGRO_EYE : NORMAL_CALM_EYE);
        // Sizes: calm 0.25, aggro 0.35, times 1.4 for unusual ones; an unusual aggro echo gets
        // 0.49, so its white core is about 0.39 and its colored glow about 0.74.
        float baseSize = isAggro ? 0.35f : 0.25f;

        if (this.isUnusual()) baseSize *= 1.4f;

        this.m_9236_().m_6493_(new GlowingParticleData(Color.WHITE, baseSize * 0.8f, 3, 0.0f), true, x + right.f_82479_, y, z + right.f_82481_, 0, 0, 0);
        this.m_9236_().m_6493_(new GlowingParticleData(Color.WHITE, baseSize * 0.8f, 3, 0.0f), true, x - right.f_82479_, y, z - right.f_82481_, 0, 0, 0);

        this.m_9236_().m_6493_(new GlowingParticleData(eyeColor, baseSize * 1.5f, 4, 0.0f), true, x + right.f_82479_, y, z + right.f_82481_, 0, 0, 0);
        this.m_9236_().m_6493_(new GlowingParticleData(eyeColor, baseSize * 1.5f, 4, 0.0f), true, x - right.f_82479_, y, z - right.f_82481_, 0, 0, 0);
    }

    /**
     * Unusual echoes get occasional rising smoke and two glowing points circling on opposite
     * sides; normal ones get three sinking smoke particles per call and, every other tick, one
     * glowing point climbing in a spiral.
     */
    private void spawnAmbientParticles() {
        double width = this.m_20205_() * 0.6D;
        double heightCutoff = this.m_20206_() * 0.65D;

        if (this.isUnusual()) {
            if (this.f_19796_.m_188501_() < 0.3f) {
                this.m_9236_().m_7106_(ParticleRegistry.SMOKE_PARTICLE.get(),
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * width,
                        this.m_20186_() + this.f_19796_.m_188500_() * heightCutoff,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * width,
                        0.0D, 0.02D, 0.0D);
            }

            // time advances 0.2 radians per tick, so a full orbit takes about 31 ticks; the ring
            // also bobs ±0.2 at half that rate.
            double time = this.f_19797_ * 0.2D;
            double ringRadius = width * 1.5D;
            double ringY = this.m_20186_() + heightCutoff * 0.5D + Math.sin(time * 0.5D) * 0.2D;

            double ringX1 = this.m_20185_() + Math.cos(time) * ringRadius;
            double ringZ1 = this.m_20189_() + Math.sin(time) * ringRadius;
            double ringX2 = this.m_20185_() + Math.cos(time + Math.PI) * ringRadius;
            double ringZ2 = this.m_20189_() + Math.sin(time + Math.PI) * ringRadius;

            // Red varies randomly from 180 to 254 with full blue and no green, giving a shifting
            // violet.
            Color magicColor = new Color(180 + this.f_19796_.m_188503_(75), 0, 255);
            this.m_9236_().m_6493_(new GlowingParticleData(magicColor, 0.35f, 10, 0.02f), true, ringX1, ringY, ringZ1, 0.0D, 0.02D, 0.0D);
            this.m_9236_().m_6493_(new GlowingParticleData(magicColor, 0.35f, 10, 0.02f), true, ringX2, ringY, ringZ2, 0.0D, 0.02D, 0.0D);

        } else {
            for (int i = 0; i < 3; i++) {
                this.m_9236_().m_7106_(ParticleRegistry.SMOKE_PARTICLE.get(),
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * width * 2.5D,
                        this.m_20186_() + this.f_19796_.m_188500_() * heightCutoff,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * width * 2.5D,
                        0.0D, -0.03D, 0.0D);
            }

            if (this.f_19797_ % 2 == 0) {
                double time = this.f_19797_ * 0.15D;
                double auraX = this.m_20185_() + Math.cos(time) * width;
                double auraZ = this.m_20189_() + Math.sin(time) * width;
                // Height grows 0.03 per tick and wraps at heightCutoff: with a height of 2 the
                // cutoff is 1.3 and the spiral restarts about every 43 ticks.
                double auraY = this.m_20186_() + (this.f_19797_ * 0.03D) % heightCutoff;

                this.m_9236_().m_6493_(new GlowingParticleData(EnigmaUtils.getRandomColor(), 0.3f, 25, 0.02f), true, auraX, auraY, auraZ, 0.0D, 0.04D, 0.0D);
            }
        }
    }

    @Override
    protected @NotNull PathNavigation m_6037_(@NotNull Level level) { return new AmphibiousPathNavigation(this, level); }

    public static AttributeSupplier.Builder createAttributes() {
        // Attribute values are added on top of the builder from Monster.m_33035_(); the third
        // entry uses ForgeMod.SWIM_SPEED only when it is present.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.23D)
                .m_22268_(ForgeMod.SWIM_SPEED.isPresent() ? ForgeMod.SWIM_SPEED.get() : Attributes.f_22279_, 2.0D)
                .m_22268_(Attributes.f_22281_, 7.0D)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22278_, 0.3D);
    }

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_215740_; }

    // --- Custom AI Goals ---
    private static class EchoDashGoal extends Goal {
        private final ShatteredEcho echo;
        /**
         * Counts down only while the goal is running; after a dash it is set to 60 to 99 ticks.
         */
        private int cooldown = 0;

        public EchoDashGoal(ShatteredEcho echo) { this.echo = echo; this.m_7021_(EnumSet.of(Flag.MOVE)); }
        @Override
        public boolean m_8036_() { return !echo.isUnusual() && echo.m_5448_() != null && echo.m_20280_(echo.m_5448_()) > 16.0D && echo.m_20280_(echo.m_5448_()) < 100.0D; }
        @Override
        public void m_8037_() {
            // While cooling down, each call only decrements the counter and does nothing else.
            if (cooldown > 0) { cooldown--; return; }
            LivingEntity target = echo.m_5448_();
            if (target != null) {
                // The new velocity replaces the current one: 1.2 straight toward the target plus
                // 0.1 upward.
                Vec3 dashDir = target.m_20182_().m_82546_(echo.m_20182_()).m_82541_().m_82490_(1.2D);
                echo.m_20334_(dashDir.f_82479_, dashDir.f_82480_ + 0.1D, dashDir.f_82481_);
                echo.f_19812_ = true;
                echo.m_5496_(SoundEvents.f_12232_, 1.0F, 1.0F);
                cooldown = 60 + echo.m_217043_().m_188503_(40);
            }
        }
    }

    /**
     * Keeps unusual echoes at range: looks at the target, backs off inside 8, paths closer beyond
     * 12, stands still in between, and fires on a timer.
     */
    private static class EchoShootGoal extends Goal {
        private final ShatteredEcho echo;
        private int shootTimer = 0;

        public EchoShootGoal(ShatteredEcho echo) { this.echo = echo; this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override
        public boolean m_8036_() { return echo.isUnusual() && echo.m_5448_() != null; }
        @Override
        public void m_8037_() {
            LivingEntity target = echo.m_5448_();
            if (target == null) return;
            echo.m_21563_().m_24960_(target, 30.0F, 30.0F);
            double distanceSq = echo.m_20280_(target);
            // Inside 8 (squared 64) the echo is nudged 0.15 away from the target on top of its
            // motion; beyond 12 (squared 144) it paths toward it; in between navigation is
            // stopped.
            if (distanceSq < 64.0D) { Vec3 awayDir = echo.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.15D); echo.m_20256_(echo.m_20184_().m_82549_(awayDir)); }
            else if (distanceSq > 144.0D) { echo.m_21573_().m_5624_(target, 1.0D); }
            else { echo.m_21573_().m_26573_(); }
            // The timer starts at 0, so the first call fires at once; afterwards shots come every
            // 40 to 79 calls.
            shootTimer--;
            if (shootTimer <= 0) {
                shootTimer = 40 + echo.m_217043_().m_188503_(40);
                // The projectile is created only where f_46443_ is false, even though the timer
                // counts down on whichever side calls this.
                if (!echo.m_9236_().f_46443_) {
                    EchoProjectile projectile = new EchoProjectile(echo.m_9236_(), echo, target);
                    // The projectile starts 0.2 below m_20188_() and flies at speed 0.5 toward the
                    // target's m_146892_() point.
                    projectile.m_6034_(echo.m_20185_(), echo.m_20188_() - 0.2D, echo.m_20189_());
                    Vec3 aim = target.m_146892_().m_82546_(projectile.m_20182_()).m_82541_();
                    projectile.m_20256_(aim.m_82490_(0.5D));
                    echo.m_9236_().m_7967_(projectile);
                    echo.m_5496_(SoundEvents.f_12049_, 1.0F, 0.8F);
                }
            }
        }
    }
}
