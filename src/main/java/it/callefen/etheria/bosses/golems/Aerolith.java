/*
 * Runs an arena boss with gravity turned off whose behaviour is a state machine driven by a synced
 * action string. While the boss is idle, the attack goal starts a new action on the server: once
 * the shield is gone, a dash comes first and the dash's end picks the attack. Each server tick
 * then advances the action tick and calls executeAttack, which spawns meteorites, airflows,
 * storms, whirls, shockwaves or spears and returns to idle through resetAction. A second action
 * string lets one attack run alongside another and is cleared with its own reset. The damage
 * filter drives the phases: a 30-point shield at 60% health, a break stun and rebuild when it
 * drains, and a black hole on a lethal hit whose counter decides between death and a reset to half
 * health.
 */
package it.callefen.etheria.bosses.golems;

import it.callefen.ethecore.systems.animations.AnimationStorage;
import it.callefen.ethecore.systems.animations.base.IAnimatedEntity;
import it.callefen.ethecore.systems.animations.components.Animation;
import it.callefen.ethecore.systems.animations.components.AnimationSet;
import it.callefen.ethecore.systems.animations.components.LoopMode;
import it.callefen.ethecore.systems.animations.controller.AnimationController;
import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.bosses.BossMonster;
import it.callefen.etheria.bosses.BossPathNavigation;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.Airflow;
import it.callefen.etheria.entities.Meteorite;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.handlers.StructureHandler;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.enigma.EnigmaUtils;
import it.callefen.etheria.magic.spells.entities.ElementalBarrageSpear;
import it.callefen.etheria.magic.spells.entities.ElementalStorm;
import it.callefen.etheria.magic.spells.entities.ScreenShakeEntity;
import it.callefen.etheria.magic.spells.entities.SpellWhirlEntity;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.PacketDungeonResponse;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.JavaUtils;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.RandomUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;

public class Aerolith extends BossMonster implements IAnimatedEntity {

    /**
     * Keyed animation lookup; the server tick replaces this map with a fresh one from
     * AnimationStorage every tick, so entries put in by hand do not last on the server.
     */
    public Map<String, Animation> animations = new HashMap<>();
    public final AnimationController controller = new AnimationController(this);

    /**
     * Main action. "idle" means no attack is running; any other value is passed to executeAttack
     * on every server tick.
     */
    public static final EntityDataAccessor<String> ACTION = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135030_);
    /**
     * Second action run alongside the main one, with "idle2" meaning none; it shares the main
     * action tick.
     */
    public static final EntityDataAccessor<String> ACTION2 = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135030_);
    public static final EntityDataAccessor<Integer> TICKCOUNT = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135028_);
    /**
     * Ticks since the current main action started. Several actions jump it forward (to 6, 24 or
     * 205) to mark a one-time step as done.
     */
    private static final EntityDataAccessor<Integer> ACTION_TICK = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135028_);
    /**
     * One-shot latch reused by several actions: blades use it to throw one whirl per window, and
     * the black hole uses it to run its setup once.
     */
    private static final EntityDataAccessor<Boolean> ACTION_FLAG = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135035_);
    /**
     * Shield points: 0 before it is raised and again once drained, 30 when raised, -1 once broken.
     * Any positive value blocks non-magic damage.
     */
    private static final EntityDataAccessor<Integer> SHIELD = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135028_);

    /**
     * Black hole counter: it rises by one on each tick of the phase and falls by 2 or 5 per hit,
     * and its value when the phase ends decides the outcome.
     */
    private static final EntityDataAccessor<Integer> BLACK_HOLE = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135028_);
    /**
     * Stored difficulty. Attacks use it plus one as a damage and frequency multiplier, so the
     * default of 0 gives a multiplier of 1.
     */
    public static final EntityDataAccessor<Integer> DIFFICULTY = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135028_);

    /**
     * Arena center. It stays empty until set, and getCenterPos then falls back to the boss's own
     * block.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> CENTER_POS =
            SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135039_);
    /**
     * Whether the 60% shield has already been raised, which keeps it to one per fight; it is not
     * saved and is worked out again on load.
     */
    private static final EntityDataAccessor<Boolean> HAS_TRIGGERED_SHIELD =
            SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135035_);
    /**
     * Dash destination, synced so the client can interpolate the dash from the same target.
     */
    private static final EntityDataAccessor<Float> DASH_X = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DASH_Y = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DASH_Z = SynchedEntityData.m_135353_(Aerolith.class, EntityDataSerializers.f_135029_);

    /**
     * Action names. The dispatcher matches them by string equality, and the end of the server tick
     * also tries each one as an animation key.
     */
    private static final String ACTION_IDLE = "idle";
    private static final String ACTION_PULL_AND_EXPLODE = "pull_explode";
    private static final String ACTION_METEORITES = "meteorites";
    private static final String ACTION_METEORITES_PLAYER = "meteorites_player";
    private static final String ACTION_AIRFLOW = "airflow";
    private static final String ACTION_STORM = "storm";
    private static final String ACTION_BLADES = "blades";
    private static final String ACTION_SHOCKWAVE = "shockwave";
    private static final String ACTION_AIRFLOW_PLAYER = "airflow_player";
    private static final String ACTION_BARRAGE_SPEAR = "barrage_spear";
    private static final String ACTION_BLACK_HOLE = "black_hole";
    private static final String ACTION_BREAK = "break";
    private static final String ACTION_DASH = "dash";
    private static final String ACTION_SHIELD = "shield";
    private static final String ACTION_MOBS = "mobs";

    private List<ParticleUtils.CrackPoint> cracks = new ArrayList<>();
    /**
     * Four line descriptors shared by the siphon effect and the shield casting effect; the tick
     * rebuilds them whenever the list is null or empty.
     */
    private List<ParticleUtils.LineData> lines = new ArrayList<>(4);
    /**
     * Last main attack chosen by selectAttackBasedOnDistance, used to make an immediate repeat
     * less likely.
     */
    private String lastAttack;
    /**
     * Serves two roles: the dash start point and the black hole's protected spot. Only the server
     * sets it for a dash, so the client interpolates from the current position.
     */
    private Vec3 savePos;

    /**
     * Decays by 0.05 per server tick while positive; the shield action stops the other animation
     * layers only while it is exactly 0.
     */
    private float actionTime = 0;
    /**
     * Counts server ticks without a target; at 400 the boss removes itself.
     */
    private int tickTarget = 0;

    /**
     * Guards dropLoot, so loot drops once even though the death window can span several ticks.
     */
    private boolean isDead = false;

    /**
     * Looks up the animation named by the synced ANIMATION key and returns Animation.EMPTY when
     * that key, such as the default "undefined", is not in the map.
     */
    public Animation getCurrentAnimation() {
        if (animations.get(getAnimation()) == null) return Animation.EMPTY;
        return animations.get(getAnimation());
    }

    /**
     * Boss bar whose title starts as the entity id number and is replaced by the fixed text below;
     * its progress is refreshed from the health fraction on every AI step.
     */
    private final ServerBossEvent bossInfo = new ServerBossEvent(Component.m_237113_("" + this.m_19879_()), BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_12);


    public Aerolith(EntityType entity, Level world) {
        super(entity, world);
        this.m_21557_(false);
        this.m_21530_();
    }

    /**
     * Whatever name is passed in, the boss bar title becomes "Aerolith".
     */
    @Override
    public void m_6593_(@Nullable Component name) {
        super.m_6593_(name);
        this.bossInfo.m_6456_(Component.m_237113_("Aerolith"));
    }

    /**
     * Incoming damage filter. The 60% shield trigger, the shield break, the black hole counter and
     * the action gate all run before any multiplier, and each early return decides whether the hit
     * lands at all.
     */
    @Override
    public boolean m_6469_(DamageSource source, float damage) {
        // One specific damage source, and every hit once the action is "killed", go straight to
        // the parent without any phase logic.
        if (source == this.m_269291_().m_287172_() || getAction().equals("killed")) return super.m_6469_(source, damage);
        // Before the shield exists (0, not -1), raw damage that would take health to 60% or below
        // clamps health at 60% and starts the shield action instead. Example: max 1000, health
        // 650, damage 100 gives 550, so health becomes 600 and the hit returns false.
        if (getShield() != -1 && getShield() <= 0) {
            float newHealth = this.m_21223_() - damage;
            float hp60 = this.m_21233_() * 0.6f;
            if (newHealth <= hp60 && !hasTriggeredShield()) {
                this.m_21153_(hp60);
                setAction(ACTION_SHIELD);
                return false;
            }
        }

        // Once the shield has been triggered and drained to exactly 0, the next hit breaks it.
        // That switches the action to break, which lets non-magic damage through the gate below.
        if (getShield() <= 0 && getShield() > -1 && hasTriggeredShield()){
            breakShield();
        }


        // During the black hole no damage is taken. Hits only lower the counter, by 5 for the one
        // checked damage type and by 2 for others, and the method still reports the hit as landed.
        if (getAction().equals(ACTION_BLACK_HOLE)) {
            if(source.m_276093_(DamageTypes.f_268515_)) {
                this.setBlackHole(this.getBlackHole() - 5);
            } else {
                boolean shouldCount = true;

                // Bare-handed hits don't count against the black hole
                if (source.m_7639_() instanceof Player attacker) {
                    if (attacker.m_21205_().m_41619_()) {
                        shouldCount = false;
                    }
                }

                if (shouldCount) {
                    this.setBlackHole(this.getBlackHole() - 2);
                }
            }
            return true;
        }

        // Outside idle and break, only the magic source compared here gets through; every other
        // source is ignored while an attack runs.
        if (source != this.m_269291_().m_269425_() && !getAction().equals(ACTION_IDLE) && !getAction().equals(ACTION_BREAK)) return false;

        boolean magic = source == this.m_269291_().m_269425_();

        // Non-magic damage is blocked by a raised shield and otherwise halved. Magic damage is cut
        // to a quarter while the shield holds, draining it, and otherwise raised by a quarter.
        if (!magic) {
            if (getShield() > 0) return false;
            damage = damage * 0.5f;
        } else {
            if (getShield() > 0) {
                damage = damage * 0.25f;
                // The drain is truncated to an int, so any positive hit costs at least one point.
                // Example: shield 30, damage 400 becomes 100 after the quarter, 30 - 0.5 = 29.5,
                // stored as 29.
                setShield((int) (getShield() - damage / 200f));
            } else {
                damage = damage * 1.25f;
            }
        }

        // At or below half health, all damage is halved once more; non-magic 20 becomes 10 and
        // then 5.
        if (this.m_21223_() <= this.m_21233_() / 2f) {
            damage = damage * 0.5f;
        }

        // A hit that would kill leaves 1 health and starts the black hole instead. Clearing the
        // flag makes executeAttack run the black hole setup on its first tick.
        if (this.m_21223_() - damage <= 0) {
            this.m_21153_(1.0F);
            this.setFlag(false);
            this.setAction(ACTION_BLACK_HOLE);
            return false;
        }

        return super.m_6469_(source, damage);
    }


    /**
     * The custom attack goal takes the top priority. The look goals share the LOOK flag with it,
     * so they run only while it is inactive; the target side only retaliates against attackers.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();

        this.f_21345_.m_25352_(1, new Aerolith.AerolithAttackGoal(this));

        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 32.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    /**
     * Attack scheduler. While the boss has a live target, the goal keeps it looked at and, after
     * each random cooldown spent idle, starts a new action on the server. It only starts actions;
     * executeAttack in the entity tick runs them and ends them.
     */
    static class AerolithAttackGoal extends Goal {
        private final Aerolith boss;
        /**
         * Idle ticks to wait before the next action, drawn again after each start.
         */
        private int attackCooldown = 20;
        private int timeLastAttack = 0;

        public AerolithAttackGoal(Aerolith boss) {
            this.boss = boss;
            // MOVE is left unclaimed; the entity tick enables and disables that flag itself
            // depending on the hit animation.
            this.m_7021_(EnumSet.of(Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean m_8036_() {
            return boss.m_5448_() != null;
        }

        @Override
        public boolean m_8045_() {
            return boss.m_5448_() != null && boss.m_5448_().m_6084_();
        }

        /**
         * Losing or outliving the target cuts the main action back to idle and restarts the idle
         * count.
         */
        @Override
        public void m_8041_() {
            super.m_8041_();
            boss.resetAction(false);
            timeLastAttack = 0;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = boss.m_5448_();
            if (target == null) return;

            // The look-at is skipped during dash, pull and black hole; the dash sets its own yaw.
            if (!boss.getAction().equals(ACTION_DASH) && !boss.getAction().equals(ACTION_PULL_AND_EXPLODE) && !boss.getAction().equals(ACTION_BLACK_HOLE)) {
                boss.m_21563_().m_24946_(target.m_20185_(), target.m_20188_(), target.m_20189_());
            }

            if (boss.getAction().equals(ACTION_IDLE)) {
                timeLastAttack++;
                // With the shield up the boss attacks directly. Without it every attack begins
                // with a dash, whose end in the tick calls selectAttackBasedOnDistance.
                if (timeLastAttack >= attackCooldown) {

                    // Only the server chooses actions; the synced action string carries the choice
                    // to clients.
                    if (!boss.m_9236_().f_46443_) {
                        if (boss.getShield() > 0) {
                            boss.selectAttackBasedOnDistance();
                        } else {
                            boss.startDashMove();
                        }
                    }

                    timeLastAttack = 0;
                    // The cooldown is drawn from 20 to 60 ticks with the shield up and from 40 to
                    // 60 without it.
                    if (boss.getShield() > 0) {
                        attackCooldown = Mth.m_216271_(boss.f_19796_, 20, 60);
                    } else {
                        attackCooldown = Mth.m_216271_(boss.f_19796_, 40, 60);
                    }
                }
            }
        }
    }

    /**
     * Path navigation uses the mod's boss navigation type.
     */
    @Override
    @NotNull
    protected PathNavigation m_6037_(@NotNull Level pLevel) {
        return new BossPathNavigation(this, pLevel);
    }

    /**
     * Counts itself, anything the parent already counts, and any other Aerolith as allied, the
     * last only when both return null from m_5647_.
     */
    @Override
    public boolean m_7307_(@NotNull Entity entityIn) {
        if (entityIn == this) return true;
        if (super.m_7307_(entityIn)) return true;
        if (entityIn instanceof Aerolith) {
            return this.m_5647_() == null && entityIn.m_5647_() == null;
        } else {
            return false;
        }
    }

    /**
     * Attribute set built on the base mob attributes with fixed values; difficulty is applied per
     * attack instead of here.
     */
    public static AttributeSupplier createAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 1000.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1D)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22265_();
    }



    /**
     * Registers every synced field with its default. "idle" and "idle2" are the resting values the
     * dispatch compares against, and CENTER_POS starts empty.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ACTION, "idle");
        this.f_19804_.m_135372_(ACTION2, "idle2");
        this.f_19804_.m_135372_(ACTION_TICK, 0);
        this.f_19804_.m_135372_(ANIMATION, "undefined");
        this.f_19804_.m_135372_(TICKCOUNT, 0);
        this.f_19804_.m_135372_(SHIELD, 0);
        this.f_19804_.m_135372_(BLACK_HOLE, 0);
        this.f_19804_.m_135372_(DIFFICULTY, 0);
        this.f_19804_.m_135372_(ACTION_FLAG, false);
        this.f_19804_.m_135372_(HAS_TRIGGERED_SHIELD, false);
        this.f_19804_.m_135372_(CENTER_POS, Optional.empty());
        this.f_19804_.m_135372_(DASH_X, 0.0f);
        this.f_19804_.m_135372_(DASH_Y, 0.0f);
        this.f_19804_.m_135372_(DASH_Z, 0.0f);
    }

    public boolean m_20147_() {
        return false;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /**
     * Zeroes horizontal velocity on each death AI step and keeps the vertical part.
     */
    @Override
    protected void onDeathAIUpdate() {
        super.onDeathAIUpdate();
        this.m_20334_(0, this.m_20184_().f_82480_, 0);
    }

    /**
     * Adds each player to the boss bar when they start seeing the entity; the next override
     * removes them when they stop.
     */
    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossInfo.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossInfo.m_6539_(player);
    }

    /**
     * The spawn packet comes from Forge's NetworkHooks, so the client can build this modded entity
     * type.
     */
    @NotNull
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Boss bar progress is refreshed on every call; the target upkeep below runs on the server
     * every 10 ticks.
     */
    @Override
    public void m_8024_() {
        super.m_8024_();
        this.bossInfo.m_142711_(this.m_21223_() / this.m_21233_());

        if (!this.m_9236_().f_46443_ && this.f_19797_ % 10 == 0) {
            BlockPos center = this.getCenterPos();
            // getCenterPos never returns null, so with no stored center this uses the boss's own
            // block; the +0.5 offsets aim at the block's middle.
            Vec3 centerVec = (center != null) ? new Vec3(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5) : this.m_20182_();

            LivingEntity currentTarget = this.m_5448_();

            if (currentTarget != null) {
                // 289 is 17 squared: a target more than 17 blocks from the arena center, or one
                // that is dead, is dropped.
                if (currentTarget.m_20238_(centerVec) > 289.0D || !currentTarget.m_6084_()) {
                    this.m_6710_(null);
                }
            }

            if (this.m_5448_() == null) {
                // A new target is the nearest player within 17 blocks of the center, skipping
                // creative and spectator players.
                Player nearestPlayer = this.m_9236_().m_45924_(centerVec.f_82479_, centerVec.f_82480_, centerVec.f_82481_, 17.0D, true);

                if (nearestPlayer != null && !nearestPlayer.m_7500_() && !nearestPlayer.m_5833_()) {
                    this.m_6710_(nearestPlayer);
                }
            }
        }
    }

    /**
     * Main tick. Movement for the dash, the shield and the idle drift is set before the parent
     * tick on both sides. Everything after the client return is server-only: walk and hit
     * animation control, shield rings, action dispatch and despawn.
     */
    @Override
    public void m_8119_() {
        this.m_20242_(true);
        this.controller.tick();
        LivingEntity target = this.m_5448_();
        BlockPos centerPos = this.getCenterPos();
        // Targets that fall below the arena are hit and pushed back up
        if (target != null && centerPos != null && target.m_20186_() < centerPos.m_123342_() - 3) {
            // Every 5 ticks the target gets an airflow 5 blocks below it (life 30, radius 5, level
            // 10) and 8 damage from a source built with the boss as attacker.
            if (this.f_19797_ % 5 == 0) {
                Airflow airflow = new Airflow(EntityRegistry.AIRFLOW.get(), this.m_9236_());
                airflow.m_146884_(target.m_20182_().m_82520_(0, -5, 0));
                airflow.setLife(30);
                airflow.setRadius(5.0F);
                airflow.setLvl(10);
                target.m_6469_(this.m_269291_().m_269230_(this), 8.0f);
                this.m_9236_().m_7967_(airflow);
            }
        }

        // With no target, the black hole animation stops and a positive counter is set to -1.
        if (target == null && !this.m_9236_().f_46443_) {
            controller.stopAnimation(ACTION_BLACK_HOLE);
            if (this.getBlackHole() > 0) {
                this.setBlackHole(-1);
            }
        }


        // The four lines start at offsets 0, 15, 5 and 20.
        if (lines == null || lines.isEmpty()) {
            lines = new ArrayList<>(4);
            lines.add(new ParticleUtils.LineData(0));
            lines.add(new ParticleUtils.LineData(15));
            lines.add(new ParticleUtils.LineData(5));
            lines.add(new ParticleUtils.LineData(20));
        }

        // While the shield is up, siphon lines are drawn around a point 3.2 blocks above the boss.
        if (this.getShield() > 0) {
            ParticleUtils.createSiphonLines(
                    m_9236_(),
                    ElementsUtils.getRandomColorByElement(Element.AERO),
                    this.m_20182_().m_82520_(0, 3.2, 0),
                    lines,
                    15.0F,
                    120,
                    20,
                    true);
        }
        // Keeps the boss at the arena center's height by teleporting whenever its block Y differs.
        // With no stored center this compares the boss with itself and never fires.
        if (this.getCenterPos() != null) {
            if (this.getCenterPos().m_123342_() != this.m_20183_().m_123342_()) {
                this.m_6021_(this.m_20183_().m_123341_(), this.getCenterPos().m_123342_(), this.m_20183_().m_123343_());
            }
        }

        // Dash: 15 ticks of linear interpolation from the start to the synced target. At tick 5
        // progress is 1/3, so a dash from x 0 to x 9 places the boss at x 3.
        if (getAction().equals(ACTION_DASH)) {
            int duration = 15;
            int t = this.getActionTick();
            Vec3 start = savePos != null ? savePos : this.m_20182_();
            Vec3 end = new Vec3(this.f_19804_.m_135370_(DASH_X), this.f_19804_.m_135370_(DASH_Y), this.f_19804_.m_135370_(DASH_Z));
            if (t <= duration) {
                float progress = ((float) t / duration);
                double nextX = Mth.m_14139_(progress, start.f_82479_, end.f_82479_);
                double nextY = Mth.m_14139_(progress, start.f_82480_, end.f_82480_);
                double nextZ = Mth.m_14139_(progress, start.f_82481_, end.f_82481_);
                this.m_6027_(nextX, nextY, nextZ);
                Vec3 dir = end.m_82546_(start).m_82541_();
                // Yaw faces along the dash as atan2(z, x) in degrees minus 90, so a dash toward +z
                // gives 90 - 90 = 0.
                float targetRot = (float) (Mth.m_14136_(dir.f_82481_, dir.f_82479_) * (180F / Math.PI)) - 90.0F;
                this.m_146922_(targetRot);
                this.f_20883_ = targetRot;
            } else {
                // After the last step the boss snaps to the target and stops. On the server it
                // goes straight into a chosen attack without waiting for the goal's cooldown.
                this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
                this.m_20256_(Vec3.f_82478_);
                if (!this.m_9236_().f_46443_) {
                    this.resetAction(false);
                    this.selectAttackBasedOnDistance();
                }
            }
        } else if (this.getShield() > 0) {
            // With the shield up the boss is held still; when it is more than one block from the
            // center it drifts back at 0.2 blocks per tick.
            this.m_20334_(0, 0, 0);
            BlockPos center = this.getCenterPos();
            if (center != null) {
                Vec3 centerVec = new Vec3(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5);
                double distSq = this.m_20182_().m_82557_(centerVec);
                if (distSq > 1.0) {
                    Vec3 returnVec = centerVec.m_82546_(this.m_20182_()).m_82541_().m_82490_(0.2);
                    this.m_20256_(returnVec);
                }
            }
        } else {
            // In all other states velocity halves every tick, so leftover motion fades within a
            // few ticks.
            this.m_20256_(this.m_20184_().m_82490_(0.5));
        }

        super.m_8119_();

        if (this.m_9236_().f_46443_) return;

        // The animation map is fetched again on every server tick.
        animations = AnimationStorage.getAnimations("aerolith").getAnimations();
        if (animations != null) {
            if (actionTime>0){
                actionTime -= 0.05f;
            }

            Vec3 pos = this.m_20182_();
            double moved = Math.sqrt(pos.m_82531_(this.f_19854_, this.f_19855_, this.f_19856_));
            // moved is zeroed unless X or Z changed by at least the small thresholds here, so tiny
            // position changes count as standing still for the walk animation.
            boolean posChanged = Math.abs(pos.f_82479_ - this.f_19854_) >= 0.003806249937042594 || Math.abs(pos.f_82481_ - this.f_19856_) >= 0.00390625;
            if(!posChanged) moved = 0;

            // While the action layer plays the hit animation, MOVE is disabled and walking stops.
            // Otherwise MOVE is re-enabled and the walk loops only if the boss moved this tick.
            Animation animation = this.getController().getLayer("action").getAnimation().getAnimation();
            boolean hasAnimation = animation != Animation.EMPTY;
            boolean isHitAnimation = animation != null && animation.getKey().equals("animation.aerolith.hit");

            if (isHitAnimation) {
                this.f_21345_.m_25355_(Goal.Flag.MOVE);
                if (controller.stopAnimation("walk")) {
                    controller.stopAnimation("walk");
                }
            } else {
                this.f_21345_.m_25374_(Goal.Flag.MOVE);
                if (moved > 0) {
                    if(controller.startAnimation("walk", animations.get("animation.aerolith.walk"), LoopMode.LOOP)){
                        controller.startAnimation("walk", animations.get("animation.aerolith.walk"), LoopMode.LOOP);
                    }
                } else {
                    controller.stopAnimation("walk");
                }

            }

            // Shield rings: one ring for any positive shield, a second from 11 and a third from
            // 21. A full 30 shows three; the third goes at 20 and the second at 10. Each ring bobs
            // on its own sine with its own speed and height.
            float yCenter = 2.5f;
            int shield = this.getShield();

            if (shield > 0) {
                float yOffset = Mth.m_14031_((float) Math.toRadians(this.f_19797_ * 2.0f)) * 0.25f;
                ParticleUtils.drawAnimatedCyl(m_9236_(),
                        this.m_20182_().m_82520_(0, yCenter + yOffset - 0.5f, 0), this.f_19797_, 1, 20, 10,
                        ElementsUtils.getRandomColorByElement(Element.AERO)
                );
            }
            if (shield >= 11) {
                float yOffset = Mth.m_14031_((float) -Math.toRadians(this.f_19797_ * 2.2f)) * 0.35f;
                ParticleUtils.drawAnimatedCyl(
                        m_9236_(),
                        this.m_20182_().m_82520_(0, yCenter + yOffset + 0.5f, 0),
                        this.f_19797_, 1, 20, 10,
                        ElementsUtils.getRandomColorByElement(Element.AERO)
                );
            }
            if (shield >= 21) {
                float yOffset = Mth.m_14031_((float) Math.toRadians(this.f_19797_ * 4f)) * 0.2f;
                ParticleUtils.drawAnimatedCyl(
                        m_9236_(),
                        this.m_20182_().m_82520_(0, yCenter + yOffset + 1, 0),
                        this.f_19797_, 1, 20, 10,
                        ElementsUtils.getRandomColorByElement(Element.AERO)
                );
            }

            String currentAction = getAction();
            // The tick counter advances before dispatch, so an action's first executeAttack call
            // sees tick 1.
            if (!currentAction.equals(ACTION_IDLE)) {
                this.setActionTick(this.getActionTick() + 1);
                this.executeAttack(currentAction, false);
                String action2 = getAction2();
                // Blades pairs itself with a random second attack, chosen within its first two
                // ticks while no second action is running. The second action shares the main tick
                // counter and ends through resetAction(true).
                if (currentAction.equals(ACTION_BLADES) && action2.equals("idle2") && this.getActionTick() <= 2) {
                    List<String> attackPool = Arrays.asList(ACTION_METEORITES_PLAYER, ACTION_AIRFLOW, ACTION_STORM, ACTION_AIRFLOW_PLAYER, ACTION_SHOCKWAVE);
                    String attack = attackPool.get(RandomUtils.random().nextInt(attackPool.size()));
                    action2 = this.setAction2(attack);
                }
                if (!action2.equals("idle2")) {
                    this.executeAttack(action2, true);
                }
            } else {
                // In idle, the idle animation loops and any leftover second action is cleared.
                // This is also how a second attack ends once its main action finishes.
                controller.startAnimation("idle", animations.get("animation.model.idle2"), LoopMode.LOOP);
                this.resetAction(true);
            }
            // If the map holds an animation keyed by the action string itself, it is started on
            // the action layer to play once.
            if (controller.getLayer("action") != null) {
                Animation actionAnimation = animations.get(this.getAction());
                if (actionAnimation != null) {
                    controller.startAnimation("action", actionAnimation, LoopMode.ONCE);
                }
            }
        }
        // Server-only despawn: 400 ticks in a row without a target remove the boss, and having any
        // target resets the count.
        if (this.m_5448_() == null) {
            this.tickTarget++;
            if (this.tickTarget >= 400) {
                this.m_146870_();
            }
        } else {
            this.tickTarget = 0;
        }
    }

    /**
     * Per-tick body of every action. The main action calls it with isDouble false and the second
     * action with true; isDouble only changes what resetAction clears. Each branch reads the
     * shared action tick or an animation layer's time to decide when to spawn and when to end.
     */
    private void executeAttack(String action, boolean isDouble) {
        LivingEntity target = this.m_5448_();
        // With no target the action ends at once.
        if (target == null) {
            resetAction(isDouble);
            return;
        }

        if (!action.equals(ACTION_STORM)) {
            controller.stopAnimation("sleep");
        }

        // Break and up play without the idle layer; every other action keeps idle looping
        // underneath.
        if (action.equals(ACTION_BREAK) || action.equals("up")) {
            controller.stopAnimation("idle");
        } else {
            controller.startAnimation("idle", animations.get("animation.model.idle2"), LoopMode.LOOP);
        }

        // Multiplier: stored difficulty 0 gives 1, and 1 gives 2.
        int difficulty = this.getDifficulty() + 1;
        // This local set hides the field map; lookups here use storage keys such as "energy",
        // "stun" and "up".
        AnimationSet animations = AnimationStorage.getAnimations("aerolith");

        if (action.equals(ACTION_PULL_AND_EXPLODE)) {
            float radius = 14f;

            // Pull and explode starts its own second attack, drawn again once if it matches
            // lastAttack, so a repeat can still happen.
            if (this.getAction2().equals("idle2")) {
                List<String> attackPool = Arrays.asList(ACTION_METEORITES_PLAYER, ACTION_STORM, ACTION_BARRAGE_SPEAR);

                String chosenAttack = attackPool.get(RandomUtils.random().nextInt(attackPool.size()));
                if (chosenAttack.equals(lastAttack)) {
                    chosenAttack = attackPool.get(RandomUtils.random().nextInt(attackPool.size()));
                }

                this.setAction2(chosenAttack);
            }
            controller.startAnimation("action", animations.get("energy"), LoopMode.ONCE);

            // Ticks 20 to 200 are the pull phase. The first pass jumps the tick from 20 to 24 and
            // starts a screen shake, so that setup runs once.
            if (this.getActionTick() >= 20 && this.getActionTick() <= 200) {
                if (this.getActionTick() < 24) {
                    this.setActionTick(24);
                    ScreenShakeEntity.summonShake(this.m_9236_(), this.m_20182_(), 20, 0.1f, 160, 30);
                }

                // Players within 14 blocks that are neither creative nor spectators are pulled
                // toward the boss.
                pullPlayers(this.m_20182_(), radius, 0.9f, 0.08f);

                ParticleUtils.drawParticlesToCenterWithSpiral(
                        new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO),
                                RandomUtils.random().nextFloat(0.2f, 0.6f), 30, 0.025f),
                        this.m_9236_(), this.m_20182_().m_82520_(0, 1, 0), m_20182_().f_82480_,
                        20, radius + 2, 0.65f, 0.5f
                );

                if (this.getActionTick() % 4 == 0) {
                    ParticleUtils.drawParticlesToCenterWithSpiral(
                            ParticleTypes.f_123796_,
                            this.m_9236_(), this.m_20182_().m_82520_(0, 1, 0), m_20182_().f_82480_,
                            20, radius + 2, 0.5f, 0.5f
                    );
                }

                // Operator precedence makes this (tick % 20) / multiplier == 0, true while tick %
                // 20 is below the multiplier: once every 20 ticks at 1, two ticks in 20 at 2.
                // Players touching the hitbox grown by 2 then take 3 magic damage.
                if (this.getActionTick() % 20 / difficulty == 0) {
                    this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(2.0D)).forEach(player -> {
                        player.m_6469_(this.m_269291_().m_269425_(), 3.0f);
                        Level levelTemp = this.m_9236_();
                        if (levelTemp instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_123798_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 5, 0.1D, 0.2D, 0.1D, 0.2D);
                        }
                    });
                }
            } else if (this.getActionTick() > 200) {
                // Explosion phase after tick 200: a falloff hit on nearby players, a blast, a
                // shockwave and a shake, after which the action ends.
                this.m_9236_().m_45976_(Player.class, this.m_20191_().m_82400_(radius)).forEach(player -> {
                    double distance = player.m_20270_(this);
                    if (distance < radius) {
                        // Damage falls off linearly with distance: at multiplier 1, a player 7
                        // blocks away takes 7 × (1 - 7/14) = 3.5, and at 14 blocks or more
                        // nothing.
                        float damageMultiplier = (float) (1.0 - (distance / radius));
                        float finalDamage = 7.0f * difficulty * damageMultiplier;
                        player.m_6469_(this.m_269291_().m_269036_(this, this), finalDamage);
                    }
                });

                // Explosion of power 8 with interaction NONE, so no blocks are broken.
                this.m_9236_().m_254849_(this, this.m_20182_().f_82479_, this.m_20182_().f_82480_ + 0.5, this.m_20182_().f_82481_, 8.0f, Level.ExplosionInteraction.NONE);
                ShockwaveEntity shockwave = new ShockwaveEntity(this.m_9236_(), this.m_20182_(), this, 17, 7.0f * difficulty);
                this.m_9236_().m_7967_(shockwave);
                ScreenShakeEntity.summonShake(this.m_9236_(), this.m_20182_(), 20, 0.15F, 80, 60);

                // Ends the pull. The second attack it chose keeps running until the next tick's
                // idle branch clears it.
                this.resetAction(isDouble);
                controller.stopAnimation("action");
            }

        } else if (action.equals(ACTION_METEORITES_PLAYER)) {
            // At multiplier 1, one meteorite falls every 30 ticks (ticks 30 to 180, six in all).
            // At 2, ticks with remainder 0 or 1 fire, tick 1 included, giving 13.
            if (this.getActionTick() % 30 / difficulty == 0) {
                Meteorite meteorite = new Meteorite(EntityRegistry.METEORITE.get(), this.m_9236_());
                meteorite.setElement(JavaUtils.getRandomObject(Element.AERO, Element.CRYO, Element.PYRO));
                // Each meteorite spawns 20 blocks above the target's current position, aimed at
                // that spot and falling at 3 per tick.
                meteorite.m_146884_(target.m_20182_().m_82520_(0, 20, 0));
                meteorite.setCenterPos(target.m_20182_());
                meteorite.m_20334_(0, -3f, 0);
                meteorite.m_5602_(this);
                meteorite.setExplosionRadius(1.25f);
                meteorite.setDamage(5 * difficulty);
                this.m_9236_().m_7967_(meteorite);
            }
            if (this.getActionTick() >= 200) {
                this.resetAction(isDouble);
            }
        } else if (action.equals(ACTION_METEORITES)) {
            // The interval between volleys is drawn again every tick from 10 - 2m to 20 - 2m (8 to
            // 17 at multiplier 1). A volley fires when the tick is a multiple of that draw.
            Random random = RandomUtils.random();
            int offSet = 2 * difficulty;
            if (this.getActionTick() % random.nextInt(10 - offSet, 20 - offSet) == 0) {
                // Each volley drops 3 to 10 meteorites on a ring 3 to 15 blocks around the arena
                // center, spawned 20 blocks up and aimed straight down.
                int count = 3 + random.nextInt(8);
                for (int i = 0; i < count; i++) {
                    double radius = 3.0 + random.nextDouble() * 12.0;
                    double angle = random.nextDouble() * 2 * Math.PI;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;
                    Vec3 spawnPos = this.getCenterPos().m_252807_().m_82520_(offsetX, 20, offsetZ);
                    Meteorite meteorite = new Meteorite(EntityRegistry.METEORITE.get(), this.m_9236_());
                    meteorite.setElement(JavaUtils.getRandomObject(Element.AERO, Element.CRYO, Element.PYRO));
                    meteorite.m_146884_(spawnPos);
                    meteorite.setCenterPos(spawnPos.m_82520_(0, -20, 0));
                    meteorite.m_20334_(0, -2.2, 0);
                    meteorite.m_5602_(this);
                    meteorite.setExplosionRadius(2.0f);
                    meteorite.setDamage(8 * difficulty);
                    this.m_9236_().m_7967_(meteorite);
                }
            }
            if (this.getActionTick() >= 200) {
                this.resetAction(isDouble);
            }
        } else if (action.equals(ACTION_AIRFLOW)) {
            // One or two airflows (the upper bound of nextInt is exclusive) are spread 4 to 10
            // blocks around the center, and the action ends on the same tick.
            int num = RandomUtils.random().nextInt(1, 3);
            int offSet = 2 * difficulty;
            for (int i = 0; i < num; i++) {
                double angle = RandomUtils.random().nextDouble() * 2 * Math.PI;
                double radius = 4.0 + RandomUtils.random().nextDouble() * 6.0;

                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;

                double spawnX = this.getCenterPos().m_123341_() + offsetX;
                double spawnY = this.getCenterPos().m_123342_();
                double spawnZ = this.getCenterPos().m_123343_() + offsetZ;

                Airflow airflow = new Airflow(EntityRegistry.AIRFLOW.get(), this.m_9236_());

                airflow.m_6034_(spawnX, spawnY, spawnZ);
                // Life grows with the count: 80 for a single airflow, 160 for each of two.
                airflow.setLife(num * 80);
                airflow.setRadius(RandomUtils.random().nextFloat(0.7f, 2.5f));
                // The level range narrows as difficulty rises but never drops below 5: 5 to 12 at
                // multiplier 1, and exactly 5 from multiplier 5 up.
                airflow.setLvl(RandomUtils.random().nextInt(5, Math.max(6, 15 - offSet)));
                this.m_9236_().m_7967_(airflow);
            }
            controller.stopAnimation("action");
            this.resetAction(isDouble);
        } else if (action.equals(ACTION_STORM)) {
            // 1 to 5 storms; the count is drawn every tick but used only on the spawning pass.
            int num = RandomUtils.random().nextInt(1, 6);
            // The first pass (tick at most 5) jumps the tick to 6, so the storms spawn once. They
            // have duration 140, and the action ends at tick 140.
            if (this.getActionTick() <= 5 && this.getCenterPos() != null) {
                this.setActionTick(6);
                for (int i = 0; i < num; i++) {
                    double angle = RandomUtils.random().nextDouble() * 2 * Math.PI;
                    double radius = 4.0 + RandomUtils.random().nextDouble() * 6.0;

                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;

                    double spawnX = this.getCenterPos().m_123341_() + offsetX;
                    double spawnY = this.getCenterPos().m_123342_();
                    double spawnZ = this.getCenterPos().m_123343_() + offsetZ;

                    ElementalStorm storm =  new ElementalStorm(EntityRegistry.FROZEN_STORM.get(), this.m_9236_());

                    storm.m_6034_(spawnX, spawnY, spawnZ);
                    storm.setRadius(3F);
                    storm.m_5602_(this);
                    storm.setDuration(140f);
                    storm.setElement(Element.AERO);
                    storm.setDamage(10 * difficulty);
                    this.m_9236_().m_7967_(storm);
                }
            }

            if (this.getActionTick() >= 140) {
                this.resetAction(isDouble);
                controller.stopAnimation("sleep");
            }
        } else if (action.equals(ACTION_BLADES)) {
            // Blades keep the blade2 animation going on the action layer, restarting it each time
            // it finishes.
            if (controller.getLayer("action").isFinished()) {
                controller.stopAnimation("action");
                controller.startAnimation("action", animations.get("animation.model.blade2"), LoopMode.ONCE);
            }

            float animTime = controller.getLayer("action").getAnimTime(controller.getLayer("action").getAnimation(), controller.getControllerTime(0f));

            // The clearing windows (0.1–0.5 and 0.9–1.0) re-arm the flag, and the firing windows
            // (0.58–0.88 and 1.08–1.38) set it. Each firing window therefore throws one whirl, two
            // per pass at most.
            if (animTime >= 0.9f && animTime <= 1f) this.setFlag(false);
            if (animTime >= 0.1f && animTime <= 0.5f) this.setFlag(false);

            if (!this.isFlag()) {
                if ((animTime >= 0.58f && animTime <= 0.88f) || (animTime >= 1.08f && animTime <= 1.38f)) {
                    this.setFlag(true);
                    SpellWhirlEntity spell = new SpellWhirlEntity(EntityRegistry.SPELL_WHIRL.get(), this.m_9236_());
                    spell.setElement(JavaUtils.getRandomObject(Element.AERO, Element.AERO, Element.CRYO, Element.PYRO).name().toUpperCase());
                    spell.m_5602_(this);
                    spell.m_6034_(this.m_20185_(), this.m_20186_() + 2.5, this.m_20189_());
                    spell.m_20242_(true);
                    spell.setDamage(8 * difficulty);
                    // The aim runs from the boss to the target with 1.5 taken off the height
                    // difference, normalised and scaled to speed 1.75. The whirl spawns 2.5 above
                    // the boss with gravity off.
                    Vec3 direction = new Vec3(target.m_20185_() - this.m_20185_(), target.m_20186_() - this.m_20186_() - 1.5, target.m_20189_() - this.m_20189_()).m_82541_();
                    double speed = 1.75;
                    spell.m_20256_(direction.m_82490_(speed));
                    this.m_9236_().m_7967_(spell);
                }
            }

            // Blades end at tick 160, and the next idle tick also clears the paired second attack.
            if (this.getActionTick() >= 160) {
                controller.stopAnimation("action");
                this.resetAction(isDouble);
            }
        } else if (action.equals(ACTION_AIRFLOW_PLAYER)) {
            // Same restart pattern as blades, on the action2 layer with the hand_up animation.
            if (controller.getLayer("action2").isFinished()) {
                controller.stopAnimation("action2");
                controller.startAnimation("action2", animations.get("animation.model.hand_up"), LoopMode.ONCE);
            }

            float animTime = controller.getLayer("action2").getAnimTime(controller.getLayer("action2").getAnimation(), controller.getControllerTime(0f));

            // In the 0.25–0.3 window, or from time 10, an airflow lands on the target, the action
            // resets and a new main attack is chosen, replacing the main action even when this
            // runs as the second action. A whirl is then thrown.
            if ((animTime >= 0.25f && animTime <= 0.3f) || animTime >= 10f) {
                Airflow airflow = new Airflow(EntityRegistry.AIRFLOW.get(), this.m_9236_());
                airflow.m_146884_(target.m_20182_());
                airflow.setLife(60);
                airflow.setRadius(RandomUtils.random().nextFloat(0.7f, 2.5f));
                // Level 5 to max(6, 10 - m) - 1, so 5 to 8 at multiplier 1.
                airflow.setLvl(RandomUtils.random().nextInt(5, Math.max(6, 10 - difficulty)));
                this.m_9236_().m_7967_(airflow);
                this.resetAction(isDouble);
                selectAttackBasedOnDistance();

                SpellWhirlEntity spell = new SpellWhirlEntity(EntityRegistry.SPELL_WHIRL.get(), this.m_9236_());
                spell.setElement(JavaUtils.getRandomObject(Element.AERO, Element.AERO, Element.CRYO, Element.PYRO).name().toUpperCase());
                spell.m_5602_(this);
                spell.m_6034_(this.m_20185_(), this.m_20186_() + 2.5, this.m_20189_());
                spell.m_20242_(true);
                spell.setDamage(8 * difficulty);
                Vec3 direction = new Vec3(target.m_20185_() - this.m_20185_(), target.m_20186_() - this.m_20186_() - 1.5, target.m_20189_() - this.m_20189_()).m_82541_();
                double speed = 1.75;
                spell.m_20256_(direction.m_82490_(speed));
                this.m_9236_().m_7967_(spell);

                controller.stopAnimation("action2");
            }
        } else if (action.equals(ACTION_SHOCKWAVE)) {
            if (controller.getLayer("action2").isFinished()) {
                controller.stopAnimation("action2");
                controller.startAnimation("action2", animations.get("animation.model.hand_up"), LoopMode.ONCE);
            }

            float animTime = controller.getLayer("action2").getAnimTime(controller.getLayer("action2").getAnimation(), controller.getControllerTime(0f));

            // Each tick whose animation time falls in 0.25–0.3 spawns a shockwave dealing 8 ×
            // multiplier, with sound and shake; the action ends at tick 160.
            if (animTime >= 0.25f && animTime <= 0.3f) {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2, 0.5f);
                ShockwaveEntity shockwave = new ShockwaveEntity(this.m_9236_(), this.m_20182_(), this, 17, 8 * difficulty);
                this.m_9236_().m_7967_(shockwave);
                ScreenShakeEntity.summonShake(this.m_9236_(), this.m_20182_(), 20, 0.1f, 40, 60);
            }

            if (this.getActionTick() >= 160) {
                this.resetAction(isDouble);
                controller.stopAnimation("action2");
            }

        } else if (action.equals(ACTION_BARRAGE_SPEAR)) {
            // A spear every 20 ticks (20, 40 … 140, seven in all), launched upward at 0.6 with
            // damage 6 × multiplier.
            if (this.getActionTick() % 20 == 0) {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2, 0.5f);
                ElementalBarrageSpear barrageSpear = new ElementalBarrageSpear(this.m_9236_(), this, target,
                        JavaUtils.getRandomObject(Element.AERO, Element.CRYO, Element.PYRO), 6 * difficulty);
                barrageSpear.m_20256_(new Vec3(0, 0.6f, 0));
                this.m_9236_().m_7967_(barrageSpear);
            }

            if (this.getActionTick() >= 140) {
                this.resetAction(isDouble);
                controller.stopAnimation("action");
            }
        } else if (action.equals(ACTION_BREAK)) {
            // Break stun: particle count, size and spiral speed all grow with the tick until 200,
            // when the action switches to up.
            controller.startAnimation("action", animations.get("stun"), LoopMode.ONCE);
            ParticleUtils.drawParticlesToCenterWithSpiral(
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO),
                            RandomUtils.random().nextFloat(0.01f, 0.3f),
                            (int) (60f + this.getActionTick() * 0.1f),
                            0.025f + this.getActionTick() * 0.005f),
                    this.m_9236_(), this.m_20182_().m_82520_(0, 1, 0), m_20182_().f_82480_,
                    (int) (5f + this.getActionTick() * 0.2f),
                    4f,
                    0.01f + this.getActionTick() * 0.001f,
                    0.05f
            );

            ParticleUtils.drawParticlesToCenterWithSpiral(
                    ParticleTypes.f_123778_,
                    this.m_9236_(), this.m_20182_().m_82520_(0, 6, 0), m_20182_().f_82480_ + 10,
                    40, 21f, 0.03f, 0.1f
            );

            if (this.getActionTick() >= 200) {
                this.resetAction(isDouble);
                controller.stopAnimation("action");
                // resetAction has zeroed the tick, so up starts from tick 0.
                this.setAction("up");
            }
        } else if (action.equals("up")) {
            controller.startAnimation("action", animations.get("up"), LoopMode.ONCE);
            float animTime = controller.getCurrentTime("action", 0);
            // The post-fight structure boss_2 is preloaded during the first 10 ticks of up.
            if (this.getActionTick() < 10) {
                if (this.m_9236_() instanceof ServerLevel level)
                    StructureHandler.preloadStructure(level, new ResourceLocation("etheria", "aero/boss_2"), BlockRegistry.BOSS_BLOCK.get());
            }
            // Once the up animation passes 3.3, the structure is placed at the boss's block
            // together with a shockwave, a shake and particle bursts.
            if (animTime >= 3.3f && this.getActionTick() < 200) {
                if (this.m_9236_() instanceof ServerLevel serverLevel)
                    StructureHandler.schedulePlacement(serverLevel, this.m_20183_(), new ResourceLocation("etheria", "aero/boss_2"), Rotation.NONE, BlockRegistry.BOSS_BLOCK.get());

                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2, 0.5f);
                ShockwaveEntity shockwave = new ShockwaveEntity(this.m_9236_(), this.m_20182_(), this, 17, 8 * difficulty);
                this.m_9236_().m_7967_(shockwave);
                ScreenShakeEntity.summonShake(this.m_9236_(), this.m_20182_(), 20, 0.1f, 40, 60);

                ParticleUtils.createParticle(
                        this.m_9236_(),
                        ParticleTypes.f_123777_,
                        this.m_20182_().m_82520_(0, 3, 0),
                        550, 0.03f, 0.05f, 0.03f, 0.1f
                );

                ParticleUtils.createParticle(
                        this.m_9236_(),
                        new GlowingParticleData(EnigmaUtils.startColor.getRGB(), 0.5f, 200, 0.25f, 1, 0.9f, true, false, false),
                        this.m_20182_().m_82520_(0, 2, 0),
                        50, 0.1f, 0.1f, 0.1f, 0.5
                );

                ParticleUtils.createParticle(
                        this.m_9236_(),
                        new GlowingParticleData(EnigmaUtils.endColor.getRGB(), 0.5f, 200, 0.25f, 1, 0.9f, true, false, false),
                        this.m_20182_().m_82520_(0, 2, 0),
                        50, 0.1f, 0.1f, 0.1f, 0.5
                );

                // Jumping to 205 makes the placement step run once; after the animation passes
                // 4.35 the boss returns to idle.
                this.setActionTick(205);
            } else if (this.getActionTick() >= 200 && animTime >= 4.35f) {
                controller.stopAnimation("action");
                this.resetAction(isDouble);
                this.setAction(ACTION_IDLE);
            }

        } else if (action.equals(ACTION_MOBS)) {
            // this action has no behaviour
        } else if (action.equals(ACTION_SHIELD)) {
            // The other layers are stopped only while actionTime is exactly 0.
            if (this.getActionTime() == 0) {
                controller.stopAnimation("action");
                controller.stopAnimation("action2");
                controller.stopAnimation("dash");
            }

            // The shield animation loops. When its time reaches 3–3.17, startShield raises the
            // shield and sets the action back to idle, which ends this branch.
            if (controller.getLayer("shield").isFinished()) {
                controller.stopAnimation("shield");
                controller.startAnimation("shield", animations.get("animation.model.shield"), LoopMode.ONCE);
            }

            Vec3 posCenter = this.m_20182_().m_82520_(0, -0.5, 0);
            Vec3 posRes = this.m_20182_().m_82520_(0, 2, 0);

            // Casting lines run between 0.5 below and 2 above the boss and share the lines list
            // with the siphon effect; the callback does nothing.
            ParticleUtils.createLines(
                    this.m_9236_(),
                    ElementsUtils.getRandomColorByElement(Element.AERO),
                    posCenter,
                    posRes, lines,
                    () -> {
                    },
                    12.0f,
                    1.2f,
                    30,
                    20,
                    true
            );

            float animTime = controller.getLayer("shield").getAnimTime(controller.getLayer("shield").getAnimation(), controller.getControllerTime(0f));
            if (animTime >= 3f && animTime <= 3.17f) {
                startShield();
            }
        } else if (action.equals(ACTION_BLACK_HOLE)) {
            // The black hole plays on its own layer, and the boss is pinned to the arena center on
            // every tick of the phase.
            controller.stopAnimation("action");
            controller.startAnimation(ACTION_BLACK_HOLE, animations.get(ACTION_BLACK_HOLE), LoopMode.ONCE);

            if (this.getCenterPos() != null) {
                this.m_6021_(this.getCenterPos().m_123341_(), this.getCenterPos().m_123342_(), this.getCenterPos().m_123343_());
            }

            float animTime = controller.getLayer(ACTION_BLACK_HOLE).getAnimTime(controller.getLayer(ACTION_BLACK_HOLE).getAnimation(), controller.getControllerTime(0f));
            // First black hole tick. The flag is false here because resetAction, breakShield or
            // the lethal hit cleared it. The counter is reset and a single safe spot is chosen, 3
            // to 15 blocks from the boss. The target's client is also told the black hole has
            // started.
            if (!this.isFlag() || Objects.equals(savePos, new Vec3(0,0,0))) {
                this.setFlag(true);
                this.setBlackHole(0);

                ScreenShakeEntity.summonShake(this.m_9236_(), this.m_20182_(), 20, 0.04f, 560, 60);

                // Random safe spot around the boss
                double radius = 3.0 + this.f_19796_.m_188500_() * 12.0;
                double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;
                savePos = this.m_20182_().m_82520_(offsetX, 0, offsetZ);

                if (target instanceof ServerPlayer serverPlayer) {
                    Networking.sendToClient(serverPlayer, new PacketDungeonResponse(new ResourceLocation("etheria", "black_hole"), true));
                }
            }

            // The counter grows one per tick and only hits bring it down. Example: if the phase
            // lasted 600 ticks, 101 hits of 2 would end it at 398, below the 400 mark.
            this.setBlackHole(this.getBlackHole() + 1);

            // The protected spot is drawn as a cylinder each tick.
            if (savePos != null && !Objects.equals(savePos, new Vec3(0,0,0))) {
                ParticleUtils.drawAnimatedCyl(this.m_9236_(),
                        savePos,
                        this.f_19797_, 1.5f, 20, 10,
                        ElementsUtils.getRandomColorByElement(Element.AERO)
                );
            }

            // The phase ends once the animation time reaches 36, and the target's client is told
            // the black hole stopped.
            if (animTime >= 36.0f) {
                if (target instanceof ServerPlayer serverPlayer) {
                    Networking.sendToClient(serverPlayer, new PacketDungeonResponse(new ResourceLocation("etheria", "black_hole"), false));
                }
                controller.stopAnimation("black_hole");
                // Under 400, the boss is killed outright. The action "killed" lets the damage
                // filter pass every hit from then on.
                if (this.getBlackHole()<400) {
                    this.setActionTick(0);
                    this.setFlag(false);
                    this.setAction("killed");
                    this.m_6074_();
                    controller.stopAnimation(ACTION_BLACK_HOLE);
                    this.setBlackHole(0);
                    return;
                }
                // Otherwise every other living entity within 17 of the boss's block takes 60 magic
                // damage unless it stands within 1.5 blocks of the protected spot (2.25 is 1.5
                // squared).
                AABB damageArea = new AABB(this.m_20183_()).m_82400_(17);
                List<LivingEntity> potentialTargets = this.m_9236_().m_6443_(
                        LivingEntity.class,
                        damageArea,
                        (candidate) -> candidate != this && candidate.m_6084_()
                );

                // If the spot equals the zero vector, nobody is spared.
                boolean isSafeZone = !Objects.equals(savePos, new Vec3(0,0,0));

                for (LivingEntity entity : potentialTargets) {
                    boolean isInSafeZone = false;

                    if (isSafeZone) {
                        if (entity.m_20182_().m_82557_(savePos) <= 2.25) {
                            isInSafeZone = true;
                        }
                    }

                    if (!isInSafeZone) {
                        entity.m_6469_(m_269291_().m_269425_(), 60.0F);
                        if (this.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_123812_, entity.m_20185_(), entity.m_20227_(0.5), entity.m_20189_(), 2, 0.5D, 0.5D, 0.5D, 0);
                        }
                    }
                }

                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123747_, this.m_20182_().f_82479_, this.m_20182_().f_82480_ + 0.5, this.m_20182_().f_82481_, 5, 0, 0, 0, 0);
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 2, 0.5f);

                    ParticleUtils.createParticle(
                            this.m_9236_(),
                            new GlowingParticleData(EnigmaUtils.startColor.getRGB(), 0.5f, 200, 0.25f, 1, 0.9f, true, false, false),
                            this.m_20182_().m_82520_(0, 5.6, 0),
                            140, 0.1f, 0.1f, 0.1f, 0.5
                    );

                    ParticleUtils.createParticle(
                            this.m_9236_(),
                            new GlowingParticleData(EnigmaUtils.endColor.getRGB(), 0.5f, 200, 0.25f, 1, 0.9f, true, false, false),
                            this.m_20182_().m_82520_(0, 5.6, 0),
                            140, 0.1f, 0.1f, 0.1f, 0.5
                    );
                }

                // This shockwave uses a fixed 17 for both values, unlike the difficulty-scaled
                // ones.
                ShockwaveEntity shockwave = new ShockwaveEntity(this.m_9236_(), this.m_20182_(), this, 17, 17);
                this.m_9236_().m_7967_(shockwave);
                ScreenShakeEntity.summonShake(this.m_9236_(), this.m_20182_(), 20, 0.15F, 100, 60);

                Airflow airflow = new Airflow(EntityRegistry.AIRFLOW.get(), this.m_9236_());
                airflow.m_146884_(target.m_20182_());
                airflow.setLife(60);
                // Radius is drawn from 0 up to 1.5.
                airflow.setRadius(RandomUtils.random().nextFloat(1.5f));
                airflow.setLvl(RandomUtils.random().nextInt(5, 7));
                this.m_9236_().m_7967_(airflow);

                // Surviving the black hole puts health at half of max and sends the boss into the
                // break stun with a cleared tick, flag and counter.
                this.m_21153_(this.m_21233_() * 0.5f);
                this.setActionTick(0);
                this.setFlag(false);
                this.setAction(ACTION_BREAK);


                controller.stopAnimation(ACTION_BLACK_HOLE);
                this.setActionTick(0);
                this.setFlag(false);
                this.setAction(ACTION_BREAK);
                this.setBlackHole(0);
            }
        }

    }

    /**
     * Applies a random trim to armor, one material and one pattern drawn from the registries. Each
     * registry needs at least one entry, or nextInt(0) throws.
     */
    private void applyArmorTrim(RegistryAccess registryAccess, ItemStack armor, Random random) {
        List<Holder<TrimMaterial>> trimMaterials = getTrimMaterials(registryAccess);
        List<Holder<TrimPattern>> trimPatterns = getTrimPatterns(registryAccess);
        Holder<TrimMaterial> material = trimMaterials.get(random.nextInt(trimMaterials.size()));
        Holder<TrimPattern> pattern = trimPatterns.get(random.nextInt(trimPatterns.size()));
        ArmorTrim trim = new ArmorTrim(material, pattern);
        ArmorTrim.m_266570_(registryAccess, armor, trim);
    }

    /**
     * Collects every holder of the trim material registry into a list; the next method does the
     * same for patterns.
     */
    private List<Holder<TrimMaterial>> getTrimMaterials(RegistryAccess registryAccess) {
        return registryAccess.m_175515_(Registries.f_266076_)
                .m_203611_()
                .collect(Collectors.toList());
    }

    private List<Holder<TrimPattern>> getTrimPatterns(RegistryAccess registryAccess) {
        return registryAccess.m_175515_(Registries.f_266063_)
                .m_203611_()
                .collect(Collectors.toList());
    }

    /**
     * Point on a horizontal circle of the given radius around the origin, with y always 0.
     */
    private Vec3 getRandomOffset(double radius) {
        double angle = new Random().nextDouble() * 2 * Math.PI;
        double x = radius * Math.cos(angle);
        double z = radius * Math.sin(angle);
        return new Vec3(x, 0, z);
    }

    /**
     * Chooses the next main action: from three close-range attacks when the target is within 12
     * blocks, otherwise from four ranged ones. With no target it resets instead.
     */
    private void selectAttackBasedOnDistance() {
        LivingEntity target = this.m_5448_();
        if (target == null) {
            this.resetAction(false);
            return;
        }

        double distance = this.m_20270_(target);

        boolean isMelee = distance < 12.0;

        // The tick is zeroed before the pick, so the new action starts from 0.
        this.setActionTick(0);
        String chosenAttack;

        if (isMelee) {
            List<String> meleePool = Arrays.asList(
                    ACTION_BLADES,
                    ACTION_SHOCKWAVE,
                    ACTION_STORM
            );
            chosenAttack = meleePool.get(RandomUtils.random().nextInt(meleePool.size()));
        } else {
            List<String> rangePool = Arrays.asList(
                    ACTION_METEORITES_PLAYER,
                    ACTION_AIRFLOW_PLAYER,
                    ACTION_PULL_AND_EXPLODE,
                    ACTION_METEORITES
            );
            chosenAttack = rangePool.get(RandomUtils.random().nextInt(rangePool.size()));
        }

        // A pick equal to lastAttack is drawn again by recursion half the time. Overall a repeat
        // survives with chance 1/5 in the close pool and 1/7 in the ranged one.
        if (chosenAttack.equals(this.lastAttack) && RandomUtils.random().nextBoolean()) {
            this.selectAttackBasedOnDistance();
            return;
        }

        this.setAction(chosenAttack);
        this.setLastAttack(chosenAttack);
    }

    @Override
    public void m_7023_(@NotNull Vec3 travelVector) {
        // During dash, shield and black hole the boss only follows its own velocity
        if (!getAction().equals(ACTION_DASH) && getShield() <= 0 && !getAction().equals(ACTION_BLACK_HOLE)) {
            super.m_7023_(travelVector);
        } else {
            // During those states the boss moves only by its own velocity, ignoring the travel
            // input.
            this.m_6478_(MoverType.SELF, this.m_20184_());
        }
    }

    /**
     * Pulls players in a box around center. Each player's velocity is blended toward strength
     * along the direction to the center, by factor per call.
     */
    private void pullPlayers(Vec3 center, double radius, double strength, double factor) {
        AABB area = new AABB(center, center).m_82400_(radius);

        this.m_9236_().m_45976_(Player.class, area).forEach(player -> {
            if (!player.m_7500_() && !player.m_5833_()) {
                Vec3 direction = center.m_82546_(player.m_20182_()).m_82541_();
                Vec3 velocity = direction.m_82490_(strength);

                Vec3 deltaMovement = player.m_20184_();
                // With strength 0.9 and factor 0.08, a still player gains 0.072 toward the center
                // on the first tick, and later ticks keep closing on 0.9.
                Vec3 result = deltaMovement.m_165921_(velocity, factor);

                player.m_20256_(result);
                // Fall distance is reset so the pull does not build up fall damage, and the motion
                // is marked for sending to the client.
                player.f_19789_ = 0.0F;
                player.f_19864_ = true;
            }
        });
    }

    /**
     * Starts a dash. Clearing the dash layer first lets the dash animation replay even when it was
     * the last one played; this part runs on both sides.
     */
    private void startDashMove() {
        AnimationSet animations = AnimationStorage.getAnimations("aerolith");
        controller.getLayer("dash").setCurrentAnimation(null);
        controller.getLayer("dash").setLastAnimation(null);
        controller.startAnimation("dash", animations.get("animation.model.dash"), LoopMode.ONCE);

        // Everything below is server-only, including savePos, which the tick falls back from on
        // the client.
        if (this.m_9236_().f_46443_) return;

        BlockPos center = this.getCenterPos();
        if (center == null) center = this.m_20183_();

        Vec3 potentialTarget = null;
        double maxArenaRadius = 11.0;

        // Tries up to 15 random points 4 to 11 blocks from the center and takes the first one more
        // than 5 blocks (25 squared) from the boss.
        for (int i = 0; i < 15; i++) {
            double angle = this.f_19796_.m_188500_() * 2 * Math.PI;
            double dist = 4.0 + this.f_19796_.m_188500_() * (maxArenaRadius - 4.0);
            double x = center.m_123341_() + 0.5 + Math.cos(angle) * dist;
            double z = center.m_123343_() + 0.5 + Math.sin(angle) * dist;
            double y = center.m_123342_();
            Vec3 t = new Vec3(x, y, z);
            if (t.m_82557_(this.m_20182_()) > 25.0) {
                potentialTarget = t;
                break;
            }
        }

        // If no try qualifies, the dash goes to the center block raised by 2.
        if (potentialTarget == null) {
            potentialTarget = Vec3.m_82512_(center).m_82520_(0, 2, 0);
        }

        // The start point is kept for the tick's interpolation, and the target is written as
        // floats to the synced fields.
        this.savePos = this.m_20182_();
        this.f_19804_.m_135381_(DASH_X, (float) potentialTarget.f_82479_);
        this.f_19804_.m_135381_(DASH_Y, (float) potentialTarget.f_82480_);
        this.f_19804_.m_135381_(DASH_Z, (float) potentialTarget.f_82481_);

        // The tick restarts at 0 for the 15-tick dash, and navigation stops so it does not fight
        // the interpolation.
        this.setAction(ACTION_DASH);
        this.setActionTick(0);
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();

        // The dash shockwave uses a fixed damage of 8 that ignores difficulty.
        ShockwaveEntity shockwave = new ShockwaveEntity(this.m_9236_(), this.m_20182_(), this, 17, 8);
        this.m_9236_().m_7967_(shockwave);
        ScreenShakeEntity.summonShake(this.m_9236_(), this.m_20182_(), 20, 0.08F, 60, 60);
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12230_, SoundSource.HOSTILE, 2.0f, 1.0f);
    }

    /**
     * Raises the 30-point shield, server only. It warns players, drops the target, stops the
     * animation layers, teleports the boss to the middle of the center block and returns to idle.
     */
    private void startShield() {
        if(this.m_9236_().f_46443_) return;
        // getCenterPos never returns null, so the box always exists; it reaches 17 around the
        // center block.
        List<Player> players = this.m_9236_().m_45976_(Player.class, new AABB(this.getCenterPos()).m_82400_(17));

        for (Player player : players) {
            player.m_5661_(Component.m_237115_("warn.etheria.aerolith_shield"), false);
            player.m_5661_(Component.m_237115_("warn.etheria.aerolith_shield"), true);
        }

        this.setHasTriggeredShield(true);
        // 30 points give the three-ring display; each magic hit drains at least one point.
        this.setShield(30);

        this.resetAction(false);
        this.m_20334_(0, 0, 0);

        this.m_21573_().m_26573_();
        // Dropping the target also makes the attack goal stop; the AI step finds a new target
        // within 10 ticks.
        this.m_6710_(null);
        controller.stopAnimation("walk");
        controller.stopAnimation("action");
        controller.stopAnimation("action2");

        BlockPos center = this.getCenterPos();
        this.m_6021_(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5);

        this.setAction(ACTION_IDLE);
    }

    /**
     * Marks the shield broken for good at -1, which the 60% check excludes, and starts the break
     * stun from a fresh tick and a cleared flag.
     */
    private void breakShield() {
        this.setShield(-1);

        // Health is set to 55% of max, 550 of 1000, below the 60% mark.
        this.m_21153_(this.m_21233_() * 0.55f);

        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11738_, SoundSource.HOSTILE, 2f, 0.5f);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(), 1, 0, 0, 0, 0);
        }

        this.setActionTick(0);
        this.setFlag(false);
        this.setAction(ACTION_BREAK);
    }

    /**
     * With isDouble, only the second action returns to "idle2" and the main tick and flag stay
     * untouched. Otherwise the main action goes idle with tick 0 and the flag cleared.
     */
    public void resetAction(boolean isDouble) {
        if (isDouble) {
            this.setAction2(ACTION_IDLE + "2");
            return;
        }
        this.setAction(ACTION_IDLE);
        this.setActionTick(0);
        this.setFlag(false);
    }

    /**
     * Death sequence: the energy3 animation plays on the death layer with the boss pinned to the
     * center. At time 3.0–3.1 the post-fight structure boss_1 is placed at the boss's block, loot
     * drops once and the entity is removed.
     */
    @Override
    public void m_6153_() {
        AnimationSet animations = AnimationStorage.getAnimations("aerolith");
        controller.startAnimation("death", animations.get("energy3"), LoopMode.ONCE);
        if (this.getCenterPos() != null) {
            this.m_6021_(this.getCenterPos().m_123341_(), this.getCenterPos().m_123342_(), this.getCenterPos().m_123343_());
        }
        // The death time counter keeps growing on every call until removal.
        this.f_20919_++;
        float deathTime = controller.getLayer("death").getAnimTime(controller.getLayer("death").getAnimation(), controller.getControllerTime(0f));

        // Nothing happens unless the death layer holds the energy3 animation, matched by key.
        if (controller.getLayer("death").getAnimation().getAnimation().getKey().equals("animation.model.energy3")) {
            if (deathTime >= 3.0f && deathTime <= 3.1f) {
                if (this.getCenterPos() != null) {
                    if (this.m_9236_() instanceof ServerLevel serverLevel)
                        StructureHandler.preloadStructure(serverLevel, new ResourceLocation("etheria", "aero/boss_1"), BlockRegistry.BOSS_BLOCK.get());
                    if (this.m_9236_() instanceof ServerLevel serverLevel)
                        StructureHandler.schedulePlacement(serverLevel, this.m_20183_(), new ResourceLocation("etheria", "aero/boss_1"), Rotation.NONE, BlockRegistry.BOSS_BLOCK.get());
                }
                // Loot drops only on the server and only once, however many ticks fall inside the
                // window.
                if (!this.m_9236_().f_46443_ && !isDead) {
                    dropLoot();
                    isDead = true;
                }
                this.m_142687_(RemovalReason.KILLED);
            }
        }
    }

    /**
     * One storm heart, 2 to 4 artifacts drawn with replacement from five, and 18 to 23 gale wishes
     * in a single stack.
     */
    private void dropLoot() {
        this.m_19998_(ItemRegistry.STORM_HEART.get());
        List<Item> aeroArtifacts = List.of(
                ItemRegistry.BREEZE_SHELL.get(),
                ItemRegistry.WHISPER_FANG.get(),
                ItemRegistry.EYE_OF_THE_STORM.get(),
                ItemRegistry.ZEPHYR_CLOAK.get(),
                ItemRegistry.FEATHERED_LOOP.get()
        );
        // Each artifact gets 3 to 5 stars, set before init so the stats are built from them.
        int artifactCount = Mth.m_216271_(this.f_19796_, 2, 4);
        for (int i = 0; i < artifactCount; i++) {
            Item artifactItem = aeroArtifacts.get(this.f_19796_.m_188503_(aeroArtifacts.size()));
            ItemStack artifactStack = new ItemStack(artifactItem);
            int stars = Mth.m_216271_(this.f_19796_, 3, 5);
            ArtifactStatsManager.setStars(artifactStack, stars);
            ArtifactStatsManager.init(artifactStack);
            this.m_19983_(artifactStack);
        }
        int wishesCount = Mth.m_216271_(this.f_19796_, 18, 23);
        this.m_19983_(new ItemStack(ItemRegistry.GALE_WISH.get(), wishesCount));
    }

    // DATA

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // ACTION2, the flag, HAS_TRIGGERED_SHIELD and the dash target are not written here. After
        // loading, HAS_TRIGGERED_SHIELD follows from the shield and health; the rest are back at
        // their defaults.
        tag.m_128359_("action", getAction());
        // The synced tick count is saved, though nothing in this class advances it.
        tag.m_128405_("tickCount", getTickCount());
        tag.m_128405_("action_tick", getActionTick());
        tag.m_128405_("shield", getShield());
        tag.m_128405_("black_hole", getBlackHole());
        tag.m_128405_("difficulty", getDifficulty());
        if (getCenterPos() != null) {
            // The center is saved as a packed long and written only when present.
            tag.m_128356_("CenterPos", getCenterPos().m_121878_());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The restore order matters: shield and health must be loaded before HAS_TRIGGERED_SHIELD
        // is worked out from them.
        this.setAction(tag.m_128461_("action"));
        this.setTickCount(tag.m_128451_("tickCount"));
        this.setActionTick(tag.m_128451_("action_tick"));
        this.setBlackHole(tag.m_128451_("black_hole"));
        this.setDifficulty(tag.m_128451_("difficulty"));
        // A shield already at 30 keeps its value instead of taking the saved one.
        if (getShield() != 30) this.setShield(tag.m_128451_("shield"));
        // HAS_TRIGGERED_SHIELD is not saved: a shield that is up or broken, or drained to 0 with
        // health at or below the 60% mark, was triggered before.
        this.setHasTriggeredShield(getShield() != 0 || this.m_21223_() <= this.m_21233_() * 0.6f);
        if (tag.m_128441_("CenterPos")) {
            // The packed long is unpacked back into the arena center.
            this.setCenterPos(BlockPos.m_122022_(tag.m_128454_("CenterPos")));
        }
    }

    // GETTER/SETTERS

    public boolean m_6060_() {
        return false;
    }

    /**
     * Empty override, so calls here have no effect on the boss; the next override is empty as
     * well.
     */
    public void m_7334_(Entity pEntity) {
    }

    public void m_5997_(double pX, double pY, double pZ) {
    }

    @Override
    public AnimationController getController() {
        return controller;
    }

    public int getTickCount() {
        return this.f_19804_.m_135370_(TICKCOUNT);
    }

    public void setTickCount(int tickCount) {
        this.f_19804_.m_135381_(TICKCOUNT, tickCount);
    }

    public Entity getAnimatedEntity() {
        return this;
    }

    public String getAction() {
        return this.f_19804_.m_135370_(ACTION);
    }

    public String getAction2() {
        return this.f_19804_.m_135370_(ACTION2);
    }

    public void setAction(String animation) {
        this.f_19804_.m_135381_(ACTION, animation);
    }

    /**
     * Returns the value it stored, so the blades pairing can set and read ACTION2 in one step.
     */
    public String setAction2(String animation) {
        this.f_19804_.m_135381_(ACTION2, animation);
        return animation;
    }

    public void setCenterPos(BlockPos pos) {
        this.f_19804_.m_135381_(CENTER_POS, Optional.ofNullable(pos));
    }

    public BlockPos getCenterPos() {
        // Falls back to the boss's current block when no center is stored, so this never returns
        // null.
        return this.f_19804_.m_135370_(CENTER_POS).orElse(this.m_20183_());
    }

    public boolean isFlag() {
        return this.f_19804_.m_135370_(ACTION_FLAG);
    }

    public void setFlag(boolean data) {
        this.f_19804_.m_135381_(ACTION_FLAG, data);
    }

    public String getAnimation() {
        return this.f_19804_.m_135370_(ANIMATION);
    }

    public void setAnimation(String animation) {
        this.f_19804_.m_135381_(ANIMATION, animation);
    }

    public int getActionTick() {
        return this.f_19804_.m_135370_(ACTION_TICK);
    }

    public void setActionTick(int tick) {
        this.f_19804_.m_135381_(ACTION_TICK, tick);
    }

    public int getDifficulty() {
        return this.f_19804_.m_135370_(DIFFICULTY);
    }

    public void setDifficulty(int tick) {
        this.f_19804_.m_135381_(DIFFICULTY, tick);
    }

    public int getBlackHole() {
        return this.f_19804_.m_135370_(BLACK_HOLE);
    }

    public void setBlackHole(int tick) {
        this.f_19804_.m_135381_(BLACK_HOLE, tick);
    }

    public int getShield() {
        return this.f_19804_.m_135370_(SHIELD);
    }

    public void setShield(int data) {
        this.f_19804_.m_135381_(SHIELD, data);
    }

    public boolean hasTriggeredShield() {
        return this.f_19804_.m_135370_(HAS_TRIGGERED_SHIELD);
    }

    public void setHasTriggeredShield(boolean triggered) {
        this.f_19804_.m_135381_(HAS_TRIGGERED_SHIELD, triggered);
    }

    public Map<String, Animation> getAnimations() {
        return animations;
    }

    public ServerBossEvent getBossInfo() {
        return this.bossInfo;
    }

    public List<ParticleUtils.CrackPoint> getCracks() {
        return cracks;
    }

    public List<ParticleUtils.LineData> getLines() {
        return lines;
    }

    public String getLastAttack() {
        return lastAttack;
    }

    public Vec3 getSavePos() {
        return savePos;
    }

    public float getActionTime() {
        return actionTime;
    }

    public int getTickTarget() {
        return tickTarget;
    }

    public boolean isDead() {
        return isDead;
    }

    public void setCracks(List<ParticleUtils.CrackPoint> cracks) {
        this.cracks = cracks;
    }

    public void setLines(List<ParticleUtils.LineData> lines) {
        this.lines = lines;
    }

    public void setLastAttack(String lastAttack) {
        this.lastAttack = lastAttack;
    }

    public void setSavePos(Vec3 savePos) {
        this.savePos = savePos;
    }

    public void setActionTime(float actionTime) {
        this.actionTime = actionTime;
    }

    public void setTickTarget(int tickTarget) {
        this.tickTarget = tickTarget;
    }

    public void setDead(boolean isDead) {
        this.isDead = isDead;
    }

    public void setAnimations(Map<String, Animation> animations) {
        this.animations = animations;
    }


}
