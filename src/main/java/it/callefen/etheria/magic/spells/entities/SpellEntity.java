/*
 * Implements a gravity-free thrown bolt whose behaviour branches on a synced element string. HYDRO
 * bolts pierce living targets until pierceLeft runs out, PYRO bolts ignite and end on the first
 * hit, and other elements end on contact. Each tick the server runs the hydro sweep, and every
 * side runs the trail particle code. Block and entity hits play sounds and broadcast particle
 * packets from the server. Every hit funnels into applyDamage, and hitTargets is shared by the
 * sweep and the collision path so they do not both damage the same target.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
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
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class SpellEntity extends ThrowableProjectile {

    /**
     * DAMAGE and ELEMENT are synced, so the client copy knows which trail branch to draw in its
     * own tick.
     */
    private static final EntityDataAccessor<Float> DAMAGE =
            SynchedEntityData.m_135353_(SpellEntity.class, EntityDataSerializers.f_135029_);

    private static final EntityDataAccessor<String> ELEMENT =
            SynchedEntityData.m_135353_(SpellEntity.class, EntityDataSerializers.f_135030_);

    public DamageContext context;
    /**
     * Multiplies trail particle sizes and counts. Counts are truncated to int, so with scale 0.2
     * the hydro core count (int) (4 * scale) becomes 0.
     */
    public float scale = 1;

    /**
     * Hydro hits left before removal; each sweep hit or collision hit spends one.
     */
    private int pierceLeft = 3;
    /**
     * UUIDs this bolt has already damaged; kept only in memory and not written to save data.
     */
    private final Set<UUID> hitTargets = new HashSet<>();

    public SpellEntity(EntityType<? extends ThrowableProjectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Branches match the element without regard to case, but Element.ofString in applyDamage gets
     * the raw string.
     */
    public SpellEntity(Level level, float damage, String element) {
        super(EntityRegistry.SPELL.get(), level);
        this.setDamage(damage);
        this.setElement(element);
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // After 100 ticks the bolt is removed and draws no trail on that tick.
        if (this.f_19797_ > 100) {
            this.m_146870_();
            return;
        }

        Vec3 motion = this.m_20184_();
        // A near-zero motion (squared length at most 0.001) is not normalised; +X is used instead,
        // so a stalled bolt trails along +X.
        Vec3 forward = motion.m_82556_() > 1.0E-3 ? motion.m_82541_() : new Vec3(1, 0, 0);

        if (getElement().equalsIgnoreCase("HYDRO")) {
            // hydro bolts pierce through up to pierceLeft targets
            if (!this.m_9236_().m_5776_()) {
                // The sweep hits anything inside the bounding box grown 0.35 on each side. The
                // filter drops UUIDs already hit, the owner and dead entities.
                AABB piercingBox = this.m_20191_().m_82400_(0.35);
                List<LivingEntity> enemies = this.m_9236_().m_6443_(
                        LivingEntity.class,
                        piercingBox,
                        e -> !hitTargets.contains(e.m_20148_())
                                && (this.m_19749_() == null || !e.m_20148_().equals(this.m_19749_().m_20148_()))
                                && e.m_6084_()
                );

                // Several targets can be hit in one tick. With pierceLeft 3 and four enemies in
                // the box, the third hit removes the bolt and the loop stops before the fourth.
                for (LivingEntity enemy : enemies) {
                    hitTargets.add(enemy.m_20148_());
                    applyDamage(enemy);
                    pierceLeft--;

                    this.m_9236_().m_5594_(null, enemy.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.4f, 1.8f);
                    this.m_9236_().m_5594_(null, enemy.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 2.0f);

                    for (int p = 0; p < 8; p++) {
                        // Each target gets eight packets sent to all players, each with a random
                        // sideways drift within ±0.125 and a fixed upward 0.08.
                        Networking.sendToAll(new ParticleSpawnerPacket(
                                new GlowingParticleData(new Color(210, 245, 255), 0.45f, 8, 0f),
                                enemy.m_20185_(),
                                enemy.m_20186_() + enemy.m_20206_() * 0.5,
                                enemy.m_20189_(),
                                (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.25,
                                0.08,
                                (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.25
                        ));
                    }

                    if (pierceLeft <= 0) {
                        this.m_146870_();
                        break;
                    }
                }
            }

            // A pale core sits at the bolt, and a deeper blue puff sits 0.2 blocks behind it along
            // the flight direction.
            ParticleUtils.createParticle(
                    this.m_9236_(),
                    new GlowingParticleData(new Color(220, 250, 255), 0.48f * scale, 8, 0f),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    (int) (4 * scale),
                    0.015, 0.015, 0.015,
                    0.01
            );

            ParticleUtils.createParticle(
                    this.m_9236_(),
                    new GlowingParticleData(new Color(90, 190, 255), 0.35f * scale, 12, 0f),
                    this.m_20185_() - forward.f_82479_ * 0.2,
                    this.m_20186_() - forward.f_82480_ * 0.2,
                    this.m_20189_() - forward.f_82481_ * 0.2,
                    (int) (3 * scale),
                    0.01, 0.01, 0.01,
                    0.01
            );

            // Every second tick a smoke puff drifts backward at 0.08 of the forward vector.
            if (f_19797_ % 2 == 0) {
                this.m_9236_().m_6493_(
                        new GlowSmokeParticleData(
                                new Color(210, 245, 255).getRGB(),
                                0.32f * scale, 10, 0.0f, 2.6f, false, true, true
                        ),
                        true,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        -forward.f_82479_ * 0.08, -forward.f_82480_ * 0.08, -forward.f_82481_ * 0.08
                );
            }
        } else if (getElement().equalsIgnoreCase("PYRO")) {
            // The pyro trail has two layers: a small yellow core and a wider orange spread.
            ParticleUtils.createParticle(
                    this.m_9236_(),
                    new GlowingParticleData(new Color(255, 220, 70), 0.65f * scale, 10, 0f),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    (int) (5 * scale),
                    0.03, 0.03, 0.03,
                    0.02
            );

            ParticleUtils.createParticle(
                    this.m_9236_(),
                    new GlowingParticleData(new Color(255, 95, 15), 0.48f * scale, 14, 0f),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    (int) (4 * scale),
                    0.04, 0.04, 0.04,
                    0.03
            );

            // Every second tick dark smoke drifts backward horizontally with a small 0.03 lift.
            if (f_19797_ % 2 == 0) {
                this.m_9236_().m_6493_(
                        new GlowSmokeParticleData(
                                new Color(35, 10, 12).getRGB(),
                                0.45f * scale, 18, 0.02f, 2.7f, false, true, false
                        ),
                        true,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        -forward.f_82479_ * 0.05, 0.03, -forward.f_82481_ * 0.05
                );
            }

            // Every third tick an extra vanilla particle rises at 0.02.
            if (f_19797_ % 3 == 0) {
                this.m_9236_().m_6493_(
                        ParticleTypes.f_123756_,
                        true,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        0.0, 0.02, 0.0
                );
            }
        } else {
            // Other elements get a colour drawn each tick from the palette that ElementsUtils maps
            // the element string to.
            ParticleUtils.createParticle(
                    this.m_9236_(),
                    new GlowingParticleData(
                            ElementsUtils.getRandomColorByElement(ElementsUtils.getElement(getElement())),
                            0.45f * scale, 16, 0f),
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    (int) (5 * scale),
                    0.025, 0.025, 0.025,
                    0.02
            );
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        BlockPos pos = result.m_82425_();
        BlockState state = this.m_9236_().m_8055_(pos);
        // Non-solid blocks return before removal, so the bolt keeps flying through them.
        if (!state.m_280555_()) return;

        // The obelisk check runs before the side check, so activate runs on whichever side handles
        // the hit, and only for hydro bolts.
        BlockEntity tile = this.m_9236_().m_7702_(pos);
        if (tile instanceof ElementalObeliskTile obelisk && getElement().equalsIgnoreCase("HYDRO")) {
            obelisk.activate();
        }

        if (!this.m_9236_().f_46443_) {
            Vec3 hitLoc = result.m_82450_();

            if (getElement().equalsIgnoreCase("PYRO")) {
                this.m_9236_().m_5594_(null, pos, SoundEvents.f_11874_, SoundSource.PLAYERS, 1.4f, 1.2f);
                this.m_9236_().m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2f, 1.4f);

                // There are 18 spark packets, with horizontal drift within ±0.175 and upward speed
                // from 0 to 0.25.
                for (int i = 0; i < 18; i++) {
                    Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 120, 20), 0.65f, 12, 0f),
                            hitLoc.f_82479_,
                            hitLoc.f_82480_ + 0.1,
                            hitLoc.f_82481_,
                            (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.35,
                            this.m_9236_().f_46441_.m_188500_() * 0.25,
                            (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.35
                    ));
                }
            } else if (getElement().equalsIgnoreCase("HYDRO")) {
                this.m_9236_().m_5594_(null, pos, SoundEvents.f_12278_, SoundSource.PLAYERS, 1.2f, 1.8f);

                // There are 12 splash packets, with x drift within ±0.125, z drift within ±0.1 and
                // upward speed from 0 to 0.2.
                for (int i = 0; i < 12; i++) {
                    Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(180, 240, 255), 0.45f, 8, 0f),
                            hitLoc.f_82479_,
                            hitLoc.f_82480_ + 0.1,
                            hitLoc.f_82481_,
                            (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.25,
                            this.m_9236_().f_46441_.m_188500_() * 0.2,
                            (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.2
                    ));
                }
            } else {
                // Other elements play a single sound on the MASTER source.
                this.m_9236_().m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.MASTER, 0.75f, 2.5f);
            }
        }

        // Any solid block hit removes the bolt, whatever its element.
        this.m_146870_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (this.m_9236_().f_46443_) return;

        // A bolt with no owner never passes this test, so it neither deals damage nor ends on
        // entity hits. A target the hydro sweep has already hit is skipped.
        if (result.m_82443_() instanceof LivingEntity livingEntity && !hitTargets.contains(livingEntity.m_20148_())
                && (this.m_19749_() != null && !this.m_19749_().m_20148_().equals(livingEntity.m_20148_()))) {
            // Damage lands first for every element; the element then decides whether the bolt
            // survives.
            applyDamage(livingEntity);

            // A hydro bolt records the target and spends one pierce, then keeps flying until the
            // count reaches 0 or below.
            if (getElement().equalsIgnoreCase("HYDRO")) {
                hitTargets.add(livingEntity.m_20148_());
                pierceLeft--;
                if (pierceLeft <= 0) this.m_146870_();
                return;
            }

            if (getElement().equalsIgnoreCase("PYRO")) {
                // 80 ticks of fire is four seconds at the usual 20 ticks per second.
                livingEntity.m_7311_(80);
                this.m_9236_().m_5594_(null, livingEntity.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.5f, 1.0f);

                for (int i = 0; i < 14; i++) {
                    Networking.sendToAll(new ParticleSpawnerPacket(
                            new GlowingParticleData(new Color(255, 130, 20), 0.6f, 12, 0f),
                            livingEntity.m_20185_(),
                            livingEntity.m_20186_() + livingEntity.m_20206_() * 0.5,
                            livingEntity.m_20189_(),
                            (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.3,
                            0.15,
                            (this.m_9236_().f_46441_.m_188500_() - 0.5) * 0.3
                    ));
                }

                this.m_146870_();
                return;
            }

            // Elements other than hydro and pyro are removed on their first qualifying hit.
            this.m_146870_();
        }
    }

    private void applyDamage(LivingEntity livingEntity) {
        // With a context, damage and crit come from resolve(); without one, the synced damage is
        // used with no crit. For example, damage 8 with no context passes 8, not crit.
        DamageContext.DamageResult damageResult = context != null
                ? context.resolve()
                : new DamageContext.DamageResult(getDamage(), false);

        // Only a player owner triggers weapon abilities and XP. Abilities run only when the
        // main-hand item is a WeaponItem, and each one gets that item's star count.
        if (this.m_19749_() instanceof Player player) {
            if (player.m_21205_().m_41720_() instanceof WeaponItem item) {
                int stars = WeaponUtils.getStars(player.m_21205_());
                for (WeaponAbility ability : item.getAdditionalAttribute().getAbilities()) {
                    ability.onAttack(player.m_21205_(), livingEntity, player, stars, item.getAdditionalAttribute());
                }
            }

            ElementHandler.addElement(player, livingEntity, Element.ofString(getElement()), damageResult.damage(), 200, true, damageResult.isCrit());
            // Each damaging hit gives a player owner 2 magic XP.
            SkillsUtils.addXp(player, Branches.MAGIC, 2);
        } else {
            // A missing or non-player owner applies the element with no source entity.
            ElementHandler.addElement(null, livingEntity, Element.ofString(getElement()), damageResult.damage(), 200, true, damageResult.isCrit());
        }
    }

    @Override
    protected void m_8097_() {
        // CRYO and 8.0 hold only until the constructor or loaded data overwrites them.
        this.f_19804_.m_135372_(ELEMENT, "CRYO");
        this.f_19804_.m_135372_(DAMAGE, 8.0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setElement(tag.m_128461_("element"));
        setDamage(tag.m_128457_("damage"));
        // A tag without pierceLeft reads 0. The first hydro hit then drives it to -1 and removes
        // the bolt.
        pierceLeft = tag.m_128451_("pierceLeft");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("element", getElement());
        tag.m_128350_("damage", getDamage());
        // Element, damage and pierceLeft are saved; hitTargets, context and scale are not.
        tag.m_128405_("pierceLeft", pierceLeft);
    }

    public void setDamage(float value) {
        // Writes go through synced entity data, so the value reaches clients, and the getters read
        // from the same store.
        m_20088_().m_135381_(DAMAGE, value);
    }

    public void setElement(String value) {
        m_20088_().m_135381_(ELEMENT, value);
    }

    public float getDamage() {
        return m_20088_().m_135370_(DAMAGE);
    }

    public String getElement() {
        return m_20088_().m_135370_(ELEMENT);
    }

    @Override
    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * A value of 1 makes the first hydro hit also the last.
     */
    public void setPierceLeft(int pierceLeft) {
        this.pierceLeft = pierceLeft;
    }
}
