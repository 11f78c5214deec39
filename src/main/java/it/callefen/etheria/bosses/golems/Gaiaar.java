/*
 * Defines a boss golem whose animations are chosen by its own tick logic on the server side. Each
 * server tick reloads the animation map and geometry, adds walk, idle and action layers to the
 * controller, keeps idle looping and turns walk on or off from horizontal movement. When a live
 * target is closer than 2, it queues the roll action in the synced ACTION value. The action layer
 * starts that action once and copies its key into ANIMATION, which getCurrentAnimation reads.
 * stopAnimationLayer("action") clears both values again.
 */
package it.callefen.etheria.bosses.golems;

import it.callefen.etheria.bbanimations.IAnimatedEntity;
import it.callefen.etheria.bbanimations.animations.AnimationController;
import it.callefen.etheria.bbanimations.animations.AnimationStorage;
import it.callefen.etheria.bbanimations.animations.components.AnimationLayer;
import it.callefen.etheria.bbanimations.animations.components.LoopMode;
import it.callefen.etheria.bbanimations.animations.data.Animation;
import it.callefen.etheria.bbanimations.geometry.GeometryStorage;
import it.callefen.etheria.bbanimations.geometry.data.GeometryData;
import it.callefen.etheria.bosses.BossMonster;
import it.callefen.etheria.bosses.BossPathNavigation;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class Gaiaar extends BossMonster implements IAnimatedEntity {
    /**
     * Keyed by full names such as "animation.model.walk". It is replaced as a whole on every
     * server tick and by setAnimations.
     */
    public Map<String, Animation> animations = new HashMap<>();
    public final AnimationController controller = new AnimationController(this);
    /**
     * Boss bar that players join and leave through m_6457_ and m_6452_, with progress updated in
     * m_8024_.
     */
    private final ServerBossEvent bossInfo = new ServerBossEvent(this.m_5446_(), BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.NOTCHED_12);

    /**
     * Name of the queued action animation, with "" meaning none. The default "empty" is not an
     * empty string, so the roll trigger only becomes possible after this value has been cleared to
     * "".
     */
    public static final EntityDataAccessor<String> ACTION =
            SynchedEntityData.m_135353_(Gaiaar.class, EntityDataSerializers.f_135030_);

    /**
     * Key of the running action animation. It starts as "undefined" and becomes "null" after the
     * action layer stops, and neither has an entry in the map.
     */
    public static final EntityDataAccessor<String> ANIMATION =
            SynchedEntityData.m_135353_(Gaiaar.class, EntityDataSerializers.f_135030_);

    public static final EntityDataAccessor<Integer> TICKCOUNT =
            SynchedEntityData.m_135353_(Gaiaar.class, EntityDataSerializers.f_135028_);
    /**
     * Countdown that drops by 0.05 on each server tick while animations are loaded. A length of
     * 1.5 reaches zero after about 30 ticks.
     */
    private float actionTime = 0;

    public Animation getCurrentAnimation() {
        // Any key missing from the map, such as the "undefined" and "null" markers, falls back to
        // Animation.EMPTY, so callers get EMPTY instead of null.
        if (animations.get(getAnimation()) == null) return Animation.EMPTY;
        return animations.get(getAnimation());
    }

    @Override
    public int getEntityId() {
        return this.m_19879_();
    }

    @Override
    public Map<String, Animation> getAnimations() {
        return this.animations;
    }

    public Gaiaar(EntityType entity, Level world) {
        super(entity, world);
        this.m_21557_(false);
        this.m_21530_();
    }

    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
        this.bossInfo.m_6456_(Component.m_237113_("Gaiaar"));
    }

    public boolean m_6469_(DamageSource source, float damage) {
        Entity entity = source.m_7640_();
        // Damage whose source entity is an AbstractGolem is halved, so 10 becomes 5 before the
        // normal handling.
        if( entity instanceof  AbstractGolem) damage *= 0.5f;
        return super.m_6469_(source, damage);
    }
    protected void m_8099_() {
        super.m_8099_();
        // Goals with smaller numbers have higher priority. Attack reach is the attacker's width
        // squared plus the target's width, so widths of 2 and 0.6 give 4.6.
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.5D, false) {
            protected double m_6639_(LivingEntity entity) {
                return (double) (f_25540_.m_20205_() * f_25540_.m_20205_() + entity.m_20205_());
            }
        });
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
        this.f_21345_.m_25352_(3, new RandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal(this, Player.class, false, false));
    }

    public boolean m_20147_() {
        return false;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    protected void onDeathAIUpdate() {
        super.onDeathAIUpdate();
        // While dying, horizontal velocity is zeroed and only the vertical component is kept, so
        // the body can still fall but does not slide.
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
    }

    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossInfo.m_6543_(player);
    }

    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossInfo.m_6539_(player);
    }

    public boolean m_7307_(@NotNull Entity entityIn) {
        // Counts as allied with itself, with anything the superclass accepts, and with another
        // Gaiaar only when neither of the two has a team.
        if (entityIn == this) {
            return true;
        } else if (super.m_7307_(entityIn)) {
            return true;
        } else {
            if (entityIn instanceof Gaiaar) {
                return this.m_5647_() == null && entityIn.m_5647_() == null;
            }

            return false;
        }
    }


    protected void m_8097_() {
        super.m_8097_();
        // These defaults must be registered here, or the getters and setters below have no entry
        // to read or write.
        this.f_19804_.m_135372_(ACTION, "empty");
        this.f_19804_.m_135372_(ANIMATION, "undefined");
        this.f_19804_.m_135372_(TICKCOUNT, 0);
    }

    @NotNull
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void m_8024_() {
        super.m_8024_();
        // Bar progress is the current health divided by the maximum, so 62.5 of 125 gives 0.5.
        this.bossInfo.m_142711_(this.m_21223_() / this.m_21233_());
    }

    public void m_8119_() {
        super.m_8119_();

        // All animation and goal decisions happen only on the server, so every controller call
        // below passes a false client flag.
        if (this.m_9236_().f_46443_) {
            return;
        }

        this.animations = AnimationStorage.getAnimations(new ResourceLocation("etheria", "animations/gaiaar.animation.json"));
        GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/gaiaar.geo.json"));

        controller.setModel(model);

        if (animations != null) {
            controller.addAnimationLayer("walk");
            controller.addAnimationLayer("idle");
            controller.addAnimationLayer("action");

            controller.startAnimation("idle", animations.get("animation.model.idle"), LoopMode.LOOP, this.m_9236_().f_46443_);
            if(actionTime > 0) actionTime -= 0.05f;
            Vec3 pos = this.m_20182_();
            // Distance from the previous tick's position, including the vertical change.
            double moved = Math.sqrt(pos.m_82531_(f_19854_, f_19855_, f_19856_));
            // tiny horizontal jitter does not count as movement
            boolean posChanged = Math.abs(pos.f_82479_ - f_19854_) >= 0.003806249937042594 ||
                    Math.abs(pos.f_82481_ - f_19856_) >= (double) 0.00390625f;
            LivingEntity target = this.m_5448_();

            if(!posChanged) moved = 0;

            Animation animation = getCurrentAnimation();
            boolean hasAnimation = animation != Animation.EMPTY;
            boolean isHitAnimation = animation != null && animation.getKey().equals("animation.model.roll");

            // While the roll is playing, MOVE goals are disabled and walking stops. Otherwise they
            // are re-enabled, and walk follows the movement check.
            if(hasAnimation && isHitAnimation){
                this.f_21345_.m_25355_(Goal.Flag.MOVE);
                if(controller.stopAnimation("walk", this.m_9236_().f_46443_)){
                    controller.stopAnimation("walk", this.m_9236_().f_46443_);
                }
            }else {
                this.f_21345_.m_25374_(Goal.Flag.MOVE);
                if (moved > 0) {
                    if (controller.startAnimation("walk", animations.get("animation.model.walk"), LoopMode.LOOP, this.m_9236_().f_46443_)) {
                        controller.startAnimation("walk", animations.get("animation.model.walk"), LoopMode.LOOP, this.m_9236_().f_46443_);
                    }
                } else {
                    controller.stopAnimation("walk", this.m_9236_().f_46443_);
                }
            }

            // Roll is queued only for a live target closer than 2, when m_21525_ is false, the
            // action layer exists and no action is already queued. Without a live target, the
            // action is cleared on every tick.
            if(target != null && target.m_6084_()){
                AnimationLayer actionLayer = controller.getLayer("action");
                if(this.m_20270_(target) < 2f && !this.m_21525_() && actionLayer != null && this.getAction().isEmpty()){
                    setAction("animation.model.roll");
                }
            }else this.setAction("");

            if (controller.getLayer("action") != null) {
                Animation actionAnimation =animations.get(this.getAction());
                // startAnimation returning true marks a fresh start. Only then is ANIMATION
                // updated, so the next tick's getCurrentAnimation sees the roll, and the timer is
                // reset only if it has already run out.
                if(actionAnimation != null && controller.startAnimation("action", actionAnimation, LoopMode.ONCE, this.m_9236_().f_46443_)){
                    this.setAnimation(controller.getLayer("action").getAnimation().getKey());
                    if(actionTime <= 0) actionTime = actionAnimation.getAnimationLength();
                }
            }
        }
    }

    @Override
    public void stopAnimationLayer(String layerName) {
        // Only the action layer resets state. ANIMATION becomes "null", which has no map entry, so
        // the next tick sees EMPTY and re-enables MOVE goals.
        if(layerName.equals("action")){
            this.setAnimation("null");
            this.setAction("");
            this.actionTime = 0;
        }
    }

    public void m_7023_(@NotNull Vec3 travelVector) {
        // Speed comes from the attribute and is scaled to 0.2 when m_20077_ holds, so a value of
        // 0.2 becomes 0.04. In that case, velocity is also multiplied by 0.4 after each move.
        this.m_7910_((float)this.m_21133_(Attributes.f_22279_) * (this.m_20077_() ? 0.2F : 1.0F));
        if (this.m_21515_() && this.m_20077_()) {
            this.m_19920_(this.m_6113_(), travelVector);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.4));
        } else {
            super.m_7023_(travelVector);
        }
    }

    public static AttributeSupplier createAttributes() {
        // Adds four values on top of the default builder from Animal.
        return Animal.m_21552_().m_22268_(Attributes.f_22276_, 125.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22283_, 0.4000000059604645D)
                .m_22268_(Attributes.f_22279_, 0.20000000298023224D)
                .m_22265_();
    }

    public int getTickCount(){
        return this.f_19804_.m_135370_(TICKCOUNT);
    }

    public void setTickCount(int tickCount){
        this.f_19804_.m_135381_(TICKCOUNT, tickCount);
    }

    public String getAction(){
        return this.f_19804_.m_135370_(ACTION);
    }

    public void setAction(String animation) {
        this.f_19804_.m_135381_(ACTION, animation);
    }
    public String getAnimation(){
        return this.f_19804_.m_135370_(ANIMATION);
    }

    public void setAnimation(String animation) {
        this.f_19804_.m_135381_(ANIMATION, animation);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the action and tick count are saved. ANIMATION is not saved, so after loading it
        // returns to its "undefined" default.
        tag.m_128359_("action", this.getAction());
        tag.m_128405_("tickCount", this.getTickCount());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setAction(tag.m_128461_("action"));
        this.setTickCount(tag.m_128451_("tickCount"));
    }

    private static String getRandomAttack(RandomSource rand) {
        // m_188503_(3) yields 0 to 2, but every branch, including default, returns "hit", so the
        // random roll never changes the result.
        switch (rand.m_188503_(3)) {
            case 0:
                return "hit";
            case 1:
                return "hit";
            case 2:
                return "hit";
            default:
                return "hit";
        }
    }

    @NotNull
    protected PathNavigation m_6037_(@NotNull Level level) {
        return new BossPathNavigation(this, level);
    }

    @Override
    public AnimationController getAnimationController() {
        return controller;
    }

    public void setAnimations(Map<String, Animation> animations) {
        this.animations = animations;
    }

    /**
     * Claims JUMP, LOOK and MOVE, so it excludes other goals that use those flags. It can start
     * only while the current animation key is "animation.model.attack1", and it keeps horizontal
     * velocity at zero on each tick.
     */
    class AttackGoal extends Goal {
        public AttackGoal() {
            this.m_7021_(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.LOOK, Goal.Flag.MOVE));
        }

        public boolean m_8036_() {
            return Gaiaar.this.getCurrentAnimation() != null &&
                    Gaiaar.this.getCurrentAnimation().getKey().equals("animation.model.attack1");
        }

        /**
         * Returning true asks for m_8037_ on every tick, so the velocity stays zeroed without
         * gaps.
         */
        public boolean m_183429_() {
            return true;
        }

        public void m_8041_() {
            super.m_8041_();
        }

        public void m_8037_() {
            Gaiaar.this.m_20334_(0, Gaiaar.this.m_20184_().f_82480_, 0);
            Gaiaar.this.m_5448_();
        }
    }
}
