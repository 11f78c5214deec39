/*
 * A water mob with a synced size factor, a breathing pulse, custom movement, a flocking wander
 * goal and its own renderer. getPulseAmount yields a 0 to 1 wave that ties the parts together: it
 * scales forward thrust in SmoothJellyfishMoveControl, sizes the orbiting particles and triggers
 * drop bursts in m_8119_, and swells the body in Render. JellyfishFlockAndDriftGoal picks random
 * targets, nudges them toward the average of nearby jellyfish's currentWanderTarget, publishes its
 * own, and hands it to the move control. That control turns the body toward the target and pushes
 * along its facing. SCALE is rolled in m_6518_, saved as "JellyfishScale", and refreshes the
 * entity's dimensions when it changes.
 */
package it.callefen.etheria.entities;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.GeometryChanges;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.utils.RandomUtils;
import it.callefen.etheria.utils.RenderUtils;

import java.awt.Color;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class SourceJellyfish extends WaterAnimal implements IAnimatedEntity {
    /**
     * SCALE multiplies the entity's dimensions, the particle sizes and offsets, and the rendered
     * model size.
     */
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(SourceJellyfish.class, EntityDataSerializers.f_135029_);

    private final AnimationController controller;
    /**
     * This field is public because other jellyfish read it when flocking. It stays null until the
     * goal has run m_8037_ once.
     */
    public Vec3 currentWanderTarget = null;

    public SourceJellyfish(EntityType<? extends WaterAnimal> type, Level level) {
        super(type, level);
        this.controller = new AnimationController(this);
        this.f_21342_ = new SmoothJellyfishMoveControl(this);
    }

    /**
     * The f_22279_ value of 0.12 is the one the move control multiplies into its thrust.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.12D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new JellyfishFlockAndDriftGoal(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(SCALE, 1.0F);
    }

    public float getEntityScale() {
        return this.f_19804_.m_135370_(SCALE);
    }

    public void setEntityScale(float scale) {
        this.f_19804_.m_135381_(SCALE, scale);
    }

    public float getPulseAmount(float partialTicks) {
        // Game time offset by the entity id so each jellyfish pulses in its own phase
        long time = this.m_9236_().m_46467_() + this.m_19879_() * 11L;
        float f = (float) time + partialTicks;
        // The wave is shifted up by 1 and halved, mapping -1..1 into 0..1, so 0 is fully
        // contracted and 1 is the peak.
        return (Mth.m_14031_(f * 0.15F) + 1.0F) / 2.0F;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // The scale lands between 0.6 and 1.5.
        float randomScale = 0.6F + RandomUtils.random().nextFloat() * 0.9F;
        this.setEntityScale(randomScale);
        return super.m_6518_(level, difficulty, reason, spawnData, dataTag);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        // Because SCALE is synced, the dimension refresh happens on every side that receives the
        // new value, not just where it was set.
        if (SCALE.equals(key)) this.m_6210_();
        super.m_7350_(key);
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // For example, scale 1.2 makes both base dimensions 1.2 times larger.
        return super.m_6972_(pose).m_20388_(this.getEntityScale());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        controller.tick();
        if (this.m_9236_().f_46443_) {
            float scale = this.getEntityScale();
            Color color = ElementsUtils.getColorByElement(Element.SOURCE);
            float pulse = this.getPulseAmount(0.0F);
            // Comparing the pulse now with the pulse one unit earlier detects the step where it
            // rises past 0.95, so the burst fires once per cycle rather than on every step near
            // the peak.
            float prevPulse = this.getPulseAmount(-1.0F);

            double time = (double) this.f_19797_ * 0.12D;
            // At scale 1, the orbit radius swings from 0.7 at pulse 0 to 0.85 at pulse 1.
            double orbitRadius = (0.7D + pulse * 0.15D) * scale;

            for (int i = 0; i < 2; ++i) {
                // Evenly spaced orbital phases
                double angle = time + (i * Math.PI);
                double cx = Math.cos(angle) * orbitRadius;
                double cz = Math.sin(angle) * orbitRadius;
                // Each particle bobs up to 0.15 either side of 0.1 (times scale), twice per orbit.
                // The π offset keeps the two particles moving opposite to each other.
                double cy = (0.1D + Math.sin(time * 2.0D + i * Math.PI) * 0.15D) * scale;

                // Rotate particles to match the jellyfish orientation
                Vec3 localOffset = new Vec3(cx, cy, cz)
                        .m_82496_(-this.m_146909_() * ((float) Math.PI / 180F))
                        .m_82524_(-this.f_20883_ * ((float) Math.PI / 180F));
                Vec3 spawnPos = this.m_20182_().m_82549_(localOffset);

                float size = 0.12F * scale; // Fixed base size
                this.m_9236_().m_6493_(new GlowingParticleData(color.getRGB(), size, 35, 0.0F, 1.0F, true, true, false), true, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 0.0D, 0.0D, 0.0D);
            }

            // Trigger burst of lingering drops on peak pulse
            if (pulse > 0.95F && prevPulse <= 0.95F) {
                int burstCount = 2 + this.f_19796_.m_188503_(2);
                for (int i = 0; i < burstCount; ++i) {
                    double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                    // The horizontal drift speed lies between 0.02 and 0.05 when m_188500_ gives
                    // values in 0..1.
                    double speed = 0.02D + this.f_19796_.m_188500_() * 0.03D;

                    Vec3 burstDir = new Vec3(Math.cos(angle) * speed, -0.02D, Math.sin(angle) * speed)
                            .m_82496_(-this.m_146909_() * ((float) Math.PI / 180F))
                            .m_82524_(-this.f_20883_ * ((float) Math.PI / 180F));
                    float size = (0.08F + this.f_19796_.m_188501_() * 0.06F) * scale;

                    // The drops start 0.4 × scale above the entity position and sink slightly,
                    // since the base direction has y = -0.02 before it is rotated with the body.
                    this.m_9236_().m_6493_(new GlowingParticleData(color.getRGB(), size, 20, 0.0F, 1.0F, true, true, false), true, this.m_20185_(), this.m_20186_() + 0.4D * scale, this.m_20189_(), burstDir.f_82479_, burstDir.f_82480_, burstDir.f_82481_);
                }
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("JellyfishScale", this.getEntityScale());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("JellyfishScale")) this.setEntityScale(tag.m_128457_("JellyfishScale"));
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    @Override
    public Entity getAnimatedEntity() {
        return this;
    }

    @Nonnull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    class SmoothJellyfishMoveControl extends MoveControl {

        public SmoothJellyfishMoveControl(SourceJellyfish mob) {
            super(mob);
        }

        public void m_8126_() {
            // The base thrust is the requested speed modifier f_24978_ times the mob's f_22279_
            // attribute value.
            float speed = (float) (this.f_24978_ * this.f_24974_.m_21133_(Attributes.f_22279_));

            if (this.f_24981_ == MoveControl.Operation.MOVE_TO) {
                double dx = this.f_24975_ - this.f_24974_.m_20185_();
                double dy = this.f_24976_ - this.f_24974_.m_20186_();
                double dz = this.f_24977_ - this.f_24974_.m_20189_();
                double distHoriz = Math.sqrt(dx * dx + dz * dz);

                // The body only turns while the target is more than 2 blocks away. Closer than
                // that, it keeps its heading but still pushes forward.
                if (Math.sqrt(dx * dx + dy * dy + dz * dz) > 2.0D) {
                    // The yaw comes from the dz/dx angle with a 90 degree offset. m_24991_ caps
                    // the turn at 2 degrees of yaw and 3 degrees of pitch per call.
                    float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
                    float targetPitch = (float) -(Mth.m_14136_(dy, distHoriz) * (180D / Math.PI));

                    this.f_24974_.m_146922_(this.m_24991_(this.f_24974_.m_146908_(), targetYaw, 2.0F));
                    this.f_24974_.f_20883_ = this.f_24974_.m_146908_();
                    this.f_24974_.f_20885_ = this.f_24974_.m_146908_();
                    this.f_24974_.m_146926_(this.m_24991_(this.f_24974_.m_146909_(), targetPitch, 3.0F));
                }
            } else {
                // In any other operation, the pitch eases back to level by at most 1 degree per
                // call.
                this.f_24974_.m_146926_(this.m_24991_(this.f_24974_.m_146909_(), 0.0F, 1.0F));
            }

            // Propulsion pulse synced with the jellyfish body breathing
            float normalizedPulse = ((SourceJellyfish) this.f_24974_).getPulseAmount(0.0F);
            // Thrust ranges from 20% of speed at pulse 0 to 100% at pulse 1. With speed 0.12 at
            // the peak, the forward step is 0.12 × 0.05 = 0.006.
            float dynamicSpeed = speed * (0.2F + normalizedPulse * 0.8F);

            Vec3 forward = Vec3.m_82498_(this.f_24974_.m_146909_(), this.f_24974_.m_146908_()).m_82541_().m_82490_(dynamicSpeed * 0.05D);
            // Gentle upward drift to keep the jellyfish steady
            Vec3 antiGravity = new Vec3(0.0, 0.005, 0.0);
            // Existing velocity is damped to 96% before thrust and the 0.005 lift are added.
            // Forward thrust is applied along the facing even when there is no MOVE_TO target.
            this.f_24974_.m_20256_(this.f_24974_.m_20184_().m_82490_(0.96D).m_82549_(forward).m_82549_(antiGravity));
        }
    }

    class JellyfishFlockAndDriftGoal extends Goal {
        private final SourceJellyfish mob;
        private Vec3 target;

        public JellyfishFlockAndDriftGoal(SourceJellyfish mob) {
            this.mob = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Whether the goal can start depends only on mob.m_20069_().
            return mob.m_20069_();
        }

        @Override
        public void m_8056_() {
            findTarget();
        }

        @Override
        public void m_8037_() {
            // A new target is picked when there is none, when the mob is within 6 blocks of it (6²
            // = 36), or when m_188503_(200) returns 0.
            if (target == null || mob.m_20238_(target) < 36.0D || mob.m_217043_().m_188503_(200) == 0) {
                findTarget();
            }

            // Flocking alignment behavior: match group navigation target
            List<SourceJellyfish> school = mob.m_9236_().m_45976_(
                    SourceJellyfish.class,
                    mob.m_20191_().m_82400_(24.0D)
            );

            Vec3 averageTarget = target;
            // flockSize starts at 1 because the mob's own target is already in the sum.
            int flockSize = 1;

            for (SourceJellyfish other : school) {
                if (other != mob && other.currentWanderTarget != null) {
                    averageTarget = averageTarget.m_82549_(other.currentWanderTarget);
                    flockSize++;
                }
            }

            if (flockSize > 1) {
                // For example, an own target (0,0,0) and neighbours at (10,0,0) and (20,0,0) sum
                // to (30,0,0), which is divided by 3 to give (10,0,0). The target is then blended
                // toward that point with factor 0.03 on every call, so neighbours' targets keep
                // pulling it a little each time.
                averageTarget = averageTarget.m_82490_(1.0D / (double) flockSize);
                target = target.m_165921_(averageTarget, 0.03D); // Subtle alignment with neighbors
            }

            mob.currentWanderTarget = target;
            // The target is republished before being sent to the move control, so neighbours see
            // the blended point with speed modifier 1.0.
            mob.m_21566_().m_6849_(target.f_82479_, target.f_82480_, target.f_82481_, 1.0D);
        }

        private void findTarget() {
            // The vertical bias lies in -0.3..0.7, so the raw vertical offset spans -9..21 while
            // the horizontal offsets span ±30, when m_188500_ gives values in 0..1.
            double verticalBias = mob.m_217043_().m_188500_() - 0.3D;
            Vec3 randomOffset = new Vec3(
                    (mob.m_217043_().m_188500_() - 0.5D) * 60.0D,
                    verticalBias * 30.0D,
                    (mob.m_217043_().m_188500_() - 0.5D) * 60.0D
            );
            target = mob.m_20182_().m_82549_(randomOffset);

            // Keep the target height between 20 below and 5 above the current height
            target = new Vec3(target.f_82479_, Mth.m_14008_(target.f_82480_, mob.m_20186_() - 20.0D, mob.m_20186_() + 5.0D), target.f_82481_);
        }
    }

    public static class Render extends EntityRenderer<SourceJellyfish> {
        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(@NotNull SourceJellyfish entityIn, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLightIn) {
            // The geometry is fetched and the "idle" animation requested on every render call. The
            // controller's changes for this partial tick are then pushed into the shared model
            // before drawing.
            var model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/source_jellyfish.geo.json"));
            var controller = entityIn.getController();
            controller.startAnimation("idle", AnimationStorage.getAnimations("source_jellyfish").get("idle"));
            GeometryChanges changes = controller.apply(partialTicks);
            model.applyAnimChanges(changes);

            long time = System.currentTimeMillis() + entityIn.m_19879_() * 1000L;
            // The angle covers 1800 degrees per 20000 ms: five breathing cycles of 4 s each. The
            // sway uses angle × 0.8, which gives 1440 degrees, so it makes four 5 s cycles. Both
            // waves line up again at the wrap, so there is no jump.
            float angle = (time % 20000L) / 11.11F; // Full sine wave every 4 seconds
            float breathingOffset = Mth.m_14031_((float) Math.toRadians(angle)) * 0.08F;
            float swayRoll = Mth.m_14089_((float) Math.toRadians(angle * 0.8F)) * 8.0F; // Gentle swaying roll

            float pulse = entityIn.getPulseAmount(partialTicks);
            // The pulse swells the model by up to 6% on top of the entity scale.
            float breatheScale = 1.0F + pulse * 0.06F;

            poseStack.m_85836_();

            float scale = entityIn.getEntityScale();
            poseStack.m_85841_(scale * breatheScale, scale * breatheScale, scale * breatheScale);

            // The scale is applied before this translation, so the bob of up to 0.08 is in scaled
            // model units.
            poseStack.m_252880_(0.0F, breathingOffset, 0.0F);

            float lerpYaw = Mth.m_14179_(partialTicks, entityIn.f_19859_, entityIn.m_146908_());
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - lerpYaw));
            float lerpPitch = Mth.m_14179_(partialTicks, entityIn.f_19860_, entityIn.m_146909_());
            // The rotations are applied in the order yaw, pitch less 90, then roll, each
            // interpolated from the previous values by partialTicks.
            poseStack.m_252781_(Axis.f_252529_.m_252977_(lerpPitch - 90.0F)); // Account for pointing-down coordinates
            poseStack.m_252781_(Axis.f_252403_.m_252977_(swayRoll));

            // Set shader texture context
            RenderSystem.setShaderTexture(0, this.m_5478_(entityIn));
            Minecraft.m_91087_().m_91097_().m_174784_(this.m_5478_(entityIn));

            // Glow effect rendered at full brightness
            RenderType renderType = RenderUtils.getGlowingEffect2(this.m_5478_(entityIn));
            final int glowLight = 15728880;
            model.renderModel(poseStack, buffer.m_6299_(renderType), glowLight, OverlayTexture.f_118083_, 0.7F);

            // The pose is popped before calling super, so the base renderer does not inherit the
            // scale and rotations.
            poseStack.m_85849_();

            super.m_7392_(entityIn, entityYaw, partialTicks, poseStack, buffer, packedLightIn);
        }

        @Override
        @NotNull
        public ResourceLocation m_5478_(SourceJellyfish entityIn) {
            return new ResourceLocation("etheria", "textures/entity/source_jellyfish.png");
        }
    }
}
