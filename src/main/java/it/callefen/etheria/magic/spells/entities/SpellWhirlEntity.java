/*
 * Implements an elemental spell projectile whose damage and element string live in synced entity
 * data. Each m_8119_ pass stops at m_146870_ once f_19797_ passes 100. Otherwise it sweeps a
 * slightly enlarged box for living entities to damage, then draws particles chosen by the element.
 * The sweep and the m_5790_ entity-hit callback both go through applyDamage, which handles shield
 * reflection, per-hit falloff, weapon abilities and element application, then either redirects a
 * HYDRO projectile to a target picked by findNextTarget or calls m_146870_. hitEntities, bounces
 * and hitsCount are shared by all these paths, including m_8060_'s HYDRO block bounces.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.ethecore.network.packets.VFXSpawnPacket;
import it.callefen.ethecore.systems.vfx.data.BeamData;
import it.callefen.etheria.bosses.golems.Aerolith;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.WeaponAbility;
import it.callefen.etheria.magic.weapon.WeaponItem;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.tiles.ElementalObeliskTile;
import it.callefen.etheria.utils.ParticleUtils;
import it.callefen.etheria.utils.WeaponUtils;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class SpellWhirlEntity extends ThrowableProjectile {

    /**
     * Both accessors are registered against this class and get their starting values in m_8097_,
     * so getters work before any setter is called.
     */
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(SpellWhirlEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> ELEMENT = SynchedEntityData.m_135353_(SpellWhirlEntity.class, EntityDataSerializers.f_135030_);
    /**
     * UUIDs of entities already damaged. The m_8119_ sweep and findNextTarget both skip them, so
     * no entity is hit twice by one projectile, even across ricochets.
     */
    private final Set<UUID> hitEntities = new HashSet<>();
    /**
     * Optional damage source. When it is null, applyDamage falls back to getDamage() with no crit.
     * It is neither written to nor read from the tag.
     */
    public DamageContext context;
    /**
     * Ricochets used so far. Entity chains and block bounces share this one counter, and both stop
     * once it reaches 3.
     */
    private int bounces = 0;
    /**
     * Number of hits landed. It sets the 0.9^hitsCount damage falloff in applyDamage.
     */
    private int hitsCount = 0;

    public SpellWhirlEntity(EntityType<? extends ThrowableProjectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Sets damage and element through the synced accessors, replacing the m_8097_ defaults, then
     * calls m_20242_(true).
     */
    public SpellWhirlEntity(Level level, float damage, String element) {
        super(EntityRegistry.SPELL_WHIRL.get(), level);
        this.setDamage(damage);
        this.setElement(element);
        this.m_20242_(true);
    }

    /**
     * Runs the lifetime check, the server-side hit sweep and the per-element particle drawing in
     * that order. The hit sweep only runs while m_5776_() on the level is false.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();

        // f_19797_ is reset to 0 on every ricochet, so each bounce gives the projectile another
        // 100 ticks before this cutoff.
        if (this.f_19797_ > 100) {
            this.m_146870_();
            return;
        }

        Vec3 motion = this.m_20184_();
        // A near-zero motion vector can't be normalized into a direction, so +X is used instead.
        // This keeps the HYDRO and AERO particle frames defined while the projectile is almost
        // still.
        Vec3 forward = motion.m_82556_() > 0.001 ? motion.m_82541_() : new Vec3(1, 0, 0);
        if (!this.m_9236_().m_5776_()) {
            // The box is grown by 0.35 on every side, so entities just outside the projectile's
            // own box are hit too.
            AABB box = this.m_20191_().m_82400_(0.35D);

            // hitEntities keeps an entity that overlaps the box over several ticks from taking
            // damage more than once. The owner is excluded only when there is one. A hit that ends
            // the projectile leaves the rest of the box unhit.
            this.m_9236_().m_6443_(LivingEntity.class, box, entity ->
                    !hitEntities.contains(entity.m_20148_()) &&
                            (this.m_19749_() == null || !this.m_19749_().m_20148_().equals(entity.m_20148_()))
            ).forEach(entity -> { if (!this.m_213877_()) applyDamage(entity); });
        }

        // Element names are compared without regard to case, so "hydro" and "HYDRO" take the same
        // branch here and in applyDamage and m_8060_.
        if (this.getElement().equalsIgnoreCase("HYDRO")) {
            // (-z, 0, x) lies horizontal and perpendicular to forward. With up, it forms a disc
            // plane facing along the flight direction.
            Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_).m_82541_();
            Vec3 up = forward.m_82537_(right).m_82541_();
            // The ring turns 0.45 radians per tick. At f_19797_ = 10, the first particle sits at
            // 4.5 radians.
            double spinAngle = (double) this.f_19797_ * 0.45;
            double discRadius = 0.55;
            for (int i = 0; i < 6; i++) {
                // The six particles are π/3 (60°) apart, so they are spaced evenly around a disc
                // of radius 0.55.
                double angle = spinAngle + (i * Math.PI / 3.0);
                Vec3 pOffset = right.m_82490_(Math.cos(angle) * discRadius).m_82549_(up.m_82490_(Math.sin(angle) * discRadius));
                Vec3 pPos = this.m_20182_().m_82549_(pOffset);
                // The velocity is the negated offset scaled by 0.05, so each particle drifts
                // toward the centre. For example, an offset of (0.55, 0, 0) gives an x speed of
                // -0.0275.
                ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.HYDRO), 0.38f, 8, 0f),
                        pPos.f_82479_, pPos.f_82480_, pPos.f_82481_, 1, -pOffset.f_82479_ * 0.05, 0.01, -pOffset.f_82481_ * 0.05, 0.02);
            }
            ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(Color.WHITE, 0.45f, 6, 0f),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.02, 0.02, 0.02, 0.01);
            // The vanilla particle is emitted only on even ticks, which halves its rate.
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_6493_(ParticleTypes.f_123769_, true, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        0, 0.04, 0);
            }

        } else if (this.getElement().equalsIgnoreCase("AERO")) {
            // Forward crossed with world up gives the sideways axis. It shrinks to near zero when
            // flying straight up or down, which is why +X is the fallback below.
            Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            if (right.m_82556_() < 0.01) {
                right = new Vec3(1, 0, 0);
            }
            // Crescent-shaped blade: points curve forward towards the middle
            for (int i = -3; i <= 3; i++) {
                double t = i / 3.0;
                double lateralDist = t * 0.75;
                // Seven points run sideways from -0.75 to 0.75, and the middle is pushed forward
                // most. At i = 0, arcDist = 0.4. At i = ±3, t = ±1, so arcDist = 0. At i = 1, t ≈
                // 0.333, giving lateral 0.25 and arc ≈ 0.356.
                double arcDist = (1.0 - t * t) * 0.4;
                Vec3 bladePoint = this.m_20182_()
                        .m_82549_(right.m_82490_(lateralDist))
                        .m_82549_(forward.m_82490_(arcDist));

                ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.42f, 8, 0f),
                        bladePoint.f_82479_, bladePoint.f_82480_, bladePoint.f_82481_, 1, 0, 0.02, 0, 0.01);
            }
            // On even ticks, a packet goes out carrying the forward direction at 0.15 speed, with
            // no vertical part.
            if (this.f_19797_ % 2 == 0) {
                Networking.sendToAll(new ParticleSpawnerPacket(
                        ParticleTypes.f_123766_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        forward.f_82479_ * 0.15, 0.0, forward.f_82481_ * 0.15
                ));
            }

        } else {
            // Other elements map their string through ElementsUtils.getElement and draw a plain
            // cloud of 4 glowing particles.
            ParticleUtils.createParticle(this.m_9236_(),
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(ElementsUtils.getElement(this.getElement())), 0.35f, 12, 0f),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 4, 0.03, 0.03, 0.03, 0.02);
        }
    }

    /**
     * Shared hit handler for the tick sweep and m_5790_. It reflects off a facing shield, or
     * applies damage and then decides whether a HYDRO projectile chains or the projectile stops.
     */
    private void applyDamage(LivingEntity target) {
        // A player blocking with a shield while facing the projectile reflects it back
        if (target instanceof Player player && player.m_6117_() && player.m_21211_().m_150930_(Items.f_42740_)) {
            Vec3 playerLook = player.m_20154_();
            Vec3 projectileMotion = this.m_20184_().m_82541_();
            // A dot product below -0.3 means the look vector and flight direction point roughly
            // opposite, at an angle wider than about 107°. Blocking side-on or from behind does
            // not reflect.
            if (playerLook.m_82526_(projectileMotion) < -0.3) {
                this.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 15, 0.2, 0.2, 0.2, 0.1);
                }
                this.m_5602_(player);
                // Negating and scaling by 1.1 sends the projectile straight back 10% faster.
                // Because of the early return, the blocker is not added to hitEntities and
                // hitsCount stays the same.
                this.m_20256_(this.m_20184_().m_82490_(-1.1));
                // Reflection raises the stored damage by half, so 8 becomes 12. The reflecting
                // player is set via m_5602_, so it no longer counts as excluded in later sweeps.
                this.setDamage(this.getDamage() * 1.5f);
                return;
            }
        }

        DamageContext.DamageResult damageResult = (this.context != null) ? this.context.resolve() : new DamageContext.DamageResult(this.getDamage(), false);

        // Each subsequent hit deals 10% less damage
        float hitMultiplier = (float) Math.pow(0.9, this.hitsCount);
        // Worked example: base damage 10 on the third hit (hitsCount 2) gives 10 × 0.81 = 8.1.
        float finalDamage = damageResult.damage() * hitMultiplier;

        // Weapon abilities fire only when the m_19749_ entity is a player holding a WeaponItem.
        // They use the star count read from that held stack.
        if (this.m_19749_() instanceof Player player && player.m_21205_().m_41720_() instanceof WeaponItem item) {
            int stars = WeaponUtils.getStars(player.m_21205_());
            for (WeaponAbility ability : item.getAdditionalAttribute().getAbilities()) {
                ability.onAttack(player.m_21205_(), target, player, stars, item.getAdditionalAttribute());
            }
        }

        if (this.m_19749_() instanceof Player player) {
            // The reduced damage and crit flag go to ElementHandler together with the fixed
            // argument 200. A player source also earns 2 MAGIC xp per hit.
            ElementHandler.addElement(player, target, Element.ofString(this.getElement()), finalDamage, 200, true, damageResult.isCrit());
            SkillsUtils.addXp(player, Branches.MAGIC, 2);
        } else {
            ElementHandler.addElement(null, target, Element.ofString(this.getElement()), finalDamage, 200, true, damageResult.isCrit());
        }

        // Both branches record the target, and an Aerolith also loses 2 shield. The shield can
        // only be reduced while it is above 0.
        if (target instanceof Aerolith aerolith) {
            hitEntities.add(target.m_20148_());
            if (aerolith.getShield() > 0) aerolith.setShield(aerolith.getShield() - 2);
        } else {
            hitEntities.add(target.m_20148_());
        }

        // Incremented after damage is dealt, so the first hit always uses a multiplier of 1.
        this.hitsCount++;

        if (this.getElement().equalsIgnoreCase("HYDRO")) {
            this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_144245_, SoundSource.PLAYERS, 1.4f, 1.8f);
            this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.2f, 1.4f);

            // With a bounce left, the projectile is redirected toward the nearest unhit entity. If
            // none is found, or bounces already equals 3, m_146870_ is called instead.
            if (this.bounces < 3) {
                LivingEntity nextTarget = findNextTarget(target);

                if (nextTarget != null) {
                    this.bounces++;
                    Vec3 startPos = this.m_20182_();
                    // It aims at half the target's m_20206_ height above its position, roughly
                    // mid-body, at a fixed speed of 1.6.
                    Vec3 targetPos = nextTarget.m_20182_().m_82520_(0, nextTarget.m_20206_() * 0.5, 0);
                    Vec3 newMotion = targetPos.m_82546_(startPos).m_82541_().m_82490_(1.6);

                    this.m_20256_(newMotion);
                    this.f_19797_ = 0;

                    if (this.m_9236_() instanceof ServerLevel serverLevel) {
                        BeamData ricochetBeam = new BeamData(
                                startPos,
                                targetPos,
                                ElementsUtils.getColorByElement(Element.HYDRO),
                                Color.WHITE,
                                0.7f,
                                8,
                                BeamData.BeamStyle.CROSS_LATERAL,
                                1.0f,
                                0.0f
                        );

                        // The beam is sent to clients tracking the chunk at the ricochet start.
                        // The burst below instead goes out through sendToAll.
                        it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(
                                serverLevel.m_46745_(BlockPos.m_274446_(startPos)),
                                new VFXSpawnPacket(ricochetBeam)
                        );
                    }

                    // Each of the 10 particles gets a random horizontal spread, centred by
                    // subtracting 0.5 and scaled by 0.2, plus a fixed upward 0.1.
                    for (int p = 0; p < 10; p++) {
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(Color.WHITE, 0.45f, 8, 0f),
                                startPos.f_82479_, startPos.f_82480_, startPos.f_82481_,
                                (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2, 0.1, (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2));
                    }
                } else {
                    // A HYDRO hit with no valid next target calls m_146870_ even though bounces
                    // remain.
                    this.m_146870_();
                }
            } else this.m_146870_();
        } else if (this.getElement().equalsIgnoreCase("AERO")) {
            // AERO and every other element stop at their first hit; only HYDRO can chain.
            this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.4f, 1.6f);
            this.m_146870_();
        } else {
            this.m_146870_();
        }
    }

    /**
     * Returns the entity with the smallest m_20280_ value inside the search box. It skips the
     * current target, the owner, anything already hit, and anything failing the m_6084_/m_5833_
     * check. It returns null when nothing qualifies.
     */
    private LivingEntity findNextTarget(LivingEntity currentTarget) {
        // With no current target (a block bounce), the search is centred on the projectile's own
        // box. Either way the box is grown by 11 on every side.
        AABB searchBox = (currentTarget != null ? currentTarget.m_20191_() : this.m_20191_()).m_82400_(11.0D);

        LivingEntity closest = null;
        double minDistance = Double.MAX_VALUE;

        for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class, searchBox)) {
            if (currentTarget != null && entity.m_20148_().equals(currentTarget.m_20148_())) continue;
            if (this.m_19749_() != null && entity.m_20148_().equals(this.m_19749_().m_20148_())) continue;
            if (hitEntities.contains(entity.m_20148_())) continue;
            if (!entity.m_6084_() || entity.m_5833_()) continue;

            // Distances are measured from the projectile, not from the entity just hit, so the
            // choice depends on where the projectile is now.
            double dist = this.m_20280_(entity);
            if (dist < minDistance) {
                minDistance = dist;
                closest = entity;
            }
        }
        return closest;
    }

    /**
     * Block impact. HYDRO may activate an obelisk and bounce while bounces is below 3. Any other
     * case plays a sound and calls m_146870_.
     */
    @Override
    protected void m_8060_(BlockHitResult result) {
        if (this.m_9236_().m_5776_()) return;

        BlockPos pos = result.m_82425_();
        BlockEntity tile = this.m_9236_().m_7702_(pos);

        // The obelisk check runs before the bounce check, so a HYDRO projectile with no bounces
        // left still activates it on its final impact.
        if (tile instanceof ElementalObeliskTile obelisk && this.getElement().equalsIgnoreCase("HYDRO")) {
            obelisk.activate();
        }

        if (this.getElement().equalsIgnoreCase("HYDRO") && this.bounces < 3) {
            this.bounces++;

            Vec3 motion = this.m_20184_();
            Direction dir = result.m_82434_();

            // Mirror the motion about the hit face's normal, losing a little speed
            Vec3 normal = new Vec3(dir.m_122429_(), dir.m_122430_(), dir.m_122431_());
            double dot = motion.m_82526_(normal);
            // Reflection is v − 2(v·n)n, slowed to 95%. Example: motion (0.5, -1, 0) on a top face
            // with normal (0, 1, 0) gives dot −1, so (0.5, 1, 0), then (0.475, 0.95, 0).
            Vec3 reflected = motion.m_82546_(normal.m_82490_(2.0 * dot)).m_82490_(0.95);

            // The new position sits 0.12 out along the face normal, off the block surface it just
            // struck.
            Vec3 bouncePos = result.m_82450_().m_82549_(normal.m_82490_(0.12));
            this.m_6034_(bouncePos.f_82479_, bouncePos.f_82480_, bouncePos.f_82481_);
            this.f_19797_ = 0;

            // Homing on a nearby entity takes priority. The mirrored vector is used only when
            // findNextTarget returns null.
            LivingEntity next = this.findNextTarget(null);
            if (next != null) {
                Vec3 targetCenter = next.m_20182_().m_82520_(0, next.m_20206_() * 0.5, 0);
                // Homing block bounces travel at 1.55, slightly slower than the 1.6 used for
                // entity-to-entity chains.
                Vec3 toTarget = targetCenter.m_82546_(bouncePos).m_82541_().m_82490_(1.55);
                this.m_20256_(toTarget);

                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    BeamData blockRicochetBeam = new BeamData(
                            bouncePos,
                            targetCenter,
                            ElementsUtils.getColorByElement(Element.HYDRO),
                            Color.WHITE,
                            0.7f,
                            8,
                            BeamData.BeamStyle.CROSS_LATERAL,
                            1.0f,
                            0.0f
                    );

                    it.callefen.ethecore.systems.network.Networking.sendTrackingChunk(
                            serverLevel.m_46745_(BlockPos.m_274446_(bouncePos)),
                            new VFXSpawnPacket(blockRicochetBeam)
                    );
                }
            } else {
                this.m_20256_(reflected);
            }

            this.m_9236_().m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.PLAYERS, 1.4f, 1.9f);
            this.m_9236_().m_5594_(null, pos, SoundEvents.f_12277_, SoundSource.PLAYERS, 1.2f, 1.8f);

            // The 14 particles spray outward along the face normal at 0.15, each with a random
            // jitter of up to 0.1 per axis.
            for (int i = 0; i < 14; i++) {
                Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(new Color(210, 245, 255), 0.45f, 10, 0f),
                        bouncePos.f_82479_, bouncePos.f_82480_, bouncePos.f_82481_,
                        normal.f_82479_ * 0.15 + (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2,
                        normal.f_82480_ * 0.15 + (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2,
                        normal.f_82481_ * 0.15 + (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2));
            }
            return;
        }

        this.m_9236_().m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.MASTER, 0.65F, 2.2F);
        this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (this.m_9236_().m_5776_()) return;

        // Unlike the tick sweep, this path damages nothing when m_19749_ is null. A projectile
        // with no owner therefore only hits through the box sweep.
        if (result.m_82443_() instanceof LivingEntity livingEntity && (this.m_19749_() != null && !this.m_19749_().m_20148_().equals(livingEntity.m_20148_()))) {
            this.applyDamage(livingEntity);
        }
    }

    /**
     * Starting synced values: element "CRYO" and damage 8.0. The constructors and the tag reader
     * overwrite them.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(ELEMENT, "CRYO");
        this.f_19804_.m_135372_(DAMAGE, 8.0F);
    }

    /**
     * Restores the four keys written by m_7380_. hitEntities and context are not read back.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setElement(tag.m_128461_("element"));
        this.setDamage(tag.m_128457_("damage"));
        this.bounces = tag.m_128451_("bounces");
        this.hitsCount = tag.m_128451_("hitsCount");
    }

    /**
     * Only element, damage, bounces and hitsCount are saved.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("element", this.getElement());
        tag.m_128350_("damage", this.getDamage());
        tag.m_128405_("bounces", this.bounces);
        tag.m_128405_("hitsCount", this.hitsCount);
    }

    public void setDamage(float value) {
        this.m_20088_().m_135381_(DAMAGE, value);
    }

    public void setElement(String value) {
        this.m_20088_().m_135381_(ELEMENT, value);
    }

    public float getDamage() {
        return this.m_20088_().m_135370_(DAMAGE);
    }

    public String getElement() {
        return this.m_20088_().m_135370_(ELEMENT);
    }

    @Override
    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Setting a context makes applyDamage use its resolve() result instead of the synced damage
     * value.
     */
    public void setContext(DamageContext context) {
        this.context = context;
    }

    /**
     * Presets the ricochet counter. A value of 3 or more turns off both entity chains and block
     * bounces.
     */
    public void setBounces(int bounces) {
        this.bounces = bounces;
    }

    /**
     * Presets the falloff. A value of n makes the next hit deal 0.9^n of its resolved damage.
     */
    public void setHitsCount(int hitsCount) {
        this.hitsCount = hitsCount;
    }
}
