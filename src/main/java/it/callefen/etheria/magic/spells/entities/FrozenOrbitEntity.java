/*
 * Creates three ice spears that circle a fixed centre and apply the CRYO element to living
 * entities that come near them. For the first 20 ticks, the branch taken when m_5776_ is true
 * draws a particle cylinder and lines that grow toward the three spear spots, then flashes at each
 * spot. The other branch spawns three IcySpearEntity instances at tick 20, and on every later tick
 * it moves them along a circle of radius 2.5 and checks the space around each one for targets. A
 * shared set of target UUIDs, cleared every 10 ticks, limits how often one target is hit across
 * all spears. The spears are kept in a list so m_6043_ can remove them together with the orbit.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class FrozenOrbitEntity extends ThrowableProjectile {
    /**
     * damage, duration and isNegative are plain fields with no synced entries; they are written to
     * and read from the save tag.
     */
    private float damage;
    private float duration;
    private boolean isNegative;

    public DamageContext context;

    /**
     * Spears this instance spawned, in spawn order; a spear's index sets its phase on the orbit.
     */
    private final List<IcySpearEntity> spears = new ArrayList<>();
    /**
     * UUIDs of targets hit in the current 10-tick window, shared by every spear.
     */
    private final Set<UUID> hitCooldowns = new HashSet<>();

    public FrozenOrbitEntity(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * The int duration is kept as a float, compared against the tick counter, and passed on to
     * each spear.
     */
    public FrozenOrbitEntity(Level level, float damage, int duration) {
        super(EntityRegistry.FROZEN_ORBIT.get(), level);
        this.damage = damage;
        this.duration = duration;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // CREATION_TICKS splits the build-up phase from the orbit phase on both branches.
        // ORBIT_RADIUS is the one radius used for the lines, flashes, spawn spots and orbit.
        final int CREATION_TICKS = 20; // Durata animazioni di creazione
        final float ORBIT_RADIUS = 2.5f;

        if (this.m_9236_().m_5776_()) {
            // FASE 1: Particelle iniziali
            if (this.f_19797_ <= CREATION_TICKS) {
                // progress runs from 0.05 to 1 over ticks 1 to 20 and sets how many particles each
                // line gets: at tick 10 it is 0.5, and (int)(15 * 0.5) gives 7.
                float progress = (float) this.f_19797_ / CREATION_TICKS;

                if (this.f_19797_ == 1) {
                    // The cylinder and the sound happen once, at tick 1, one block below the
                    // centre.
                    ParticleUtils.drawAnimatedCylNoUp(ParticleTypes.f_175821_,
                            this.m_9236_(), this.m_20182_().m_82492_(0, 1, 0), 0, 3
                    );
                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11736_, SoundSource.BLOCKS, 0.5f, 2f);
                }

                // Linee dal cilindro alle lance
                for (int i = 0; i < 3; i++) {
                    // Angles 0, 2π/3 and 4π/3 match the spawn angles used at tick 20, so each line
                    // ends where a spear appears.
                    double angle = i * (2 * Math.PI / 3);
                    // Linea dalla base del cilindro alla posizione iniziale della lancia
                    Vec3 groundPos = this.m_20182_().m_82492_(0, 1, 0)
                            .m_82520_(Math.cos(angle) * ORBIT_RADIUS, 0, Math.sin(angle) * ORBIT_RADIUS);
                    Vec3 orbitPos = this.m_20182_()
                            .m_82520_(Math.cos(angle) * ORBIT_RADIUS, 0, Math.sin(angle) * ORBIT_RADIUS);

                    ParticleUtils.drawParticleLine(
                            new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.3f, 10, 0.9f),
                            this.m_9236_(), groundPos, orbitPos,
                            (int)(15 * progress), 0.05f, 0.1f
                    );
                }

                // At the last creation tick, each spear spot gets a white flash of 10 particles.
                if (this.f_19797_ == CREATION_TICKS) {
                    for (int i = 0; i < 3; i++) {
                        double angle = i * (2 * Math.PI / 3);
                        Vec3 spearPos = this.m_20182_().m_82520_(Math.cos(angle) * ORBIT_RADIUS, 0, Math.sin(angle) * ORBIT_RADIUS);
                        ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(Color.WHITE, 0.7f, 10, 0.95f), spearPos, 10, 0.1, 0.1, 0.1, 0.05);
                    }
                }
            }

            // FASE 2: Particelle persistenti dopo creazione
            if (this.f_19797_ > CREATION_TICKS) {
                // Particelle avvolgenti
                ParticleUtils.createParticle(this.m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.5f, 5, 0.95f),
                        this.m_20182_(), 2, .1, .1, .1, 0);

                // Linee dall'entità alle lance
                for (IcySpearEntity spear : spears) {
                    // Only spears in this instance's list that are not yet removed get a tether
                    // line.
                    if (spear != null && !spear.m_213877_()) {
                        ParticleUtils.drawParticleLine(
                                new GlowingParticleData(ElementsUtils.getColorByElement(Element.CRYO), 0.1f, 3, 0.9f),
                                this.m_9236_(), this.m_20182_(), spear.m_20182_(),
                                5, 0.0f, 0.1f
                        );
                    }
                }
            }
        }

        else {
            // A target hit by any spear cannot be hit again by any spear until the next multiple
            // of 10. A hit at tick 23 blocks it for ticks 24 to 29, and it can be hit again from
            // tick 30.
            if (this.f_19797_ % 10 == 0) hitCooldowns.clear();

            // SISTEMA DI SPAWN 
            if (this.f_19797_ == CREATION_TICKS) {
                // Three spears spawn 120 degrees apart at radius 2.5 and at the orbit's height.
                // Each one takes this orbit's damage, a random CRYO colour, the duration cut to an
                // int, the owner and the context.
                double angleOffset = 2 * Math.PI / 3; // 120 gradi in radianti
                for (int i = 0; i < 3; i++) {
                    double angle = i * angleOffset;
                    double x = this.m_20185_() + ORBIT_RADIUS * Math.cos(angle);
                    double z = this.m_20189_() + ORBIT_RADIUS * Math.sin(angle);
                    IcySpearEntity spear = new IcySpearEntity(this.m_9236_(), damage,
                            ElementsUtils.getRandomColorByElement(Element.CRYO).getRGB(), (int) duration, true);
                    spear.m_6034_(x, this.m_20186_(), z);
                    spear.m_5602_(this.m_19749_());
                    spear.setContext(context);
                    // Each spear joins the list before it enters the level, so the orbit step and
                    // m_6043_ can reach it.
                    spears.add(spear);
                    m_9236_().m_7967_(spear);
                }
            }

            // SISTEMA DI ROTAZIONE E DANNO 
            if (this.f_19797_ > CREATION_TICKS) {
                // isNegative multiplies the whole angle by -1, which mirrors the positions across
                // the x axis and so reverses the spin.
                int direction = isNegative ? -1 : 1;
                // With three spears off is 2π/3, which keeps them evenly spaced.
                double off = 2 * Math.PI / spears.size(); // Calcolo dinamico in base al numero di lance
                // The phase comes from wall-clock milliseconds, not the tick counter: 0.002 rad
                // per ms is 2 rad per second, or one full turn in about 3.14 s.
                long time = System.currentTimeMillis();
                double angleSpeed = 0.002;
                double baseAngle = time * angleSpeed;

                for (int i = 0; i < spears.size(); i++) {
                    IcySpearEntity spear = spears.get(i);
                    if (spear != null && !spear.m_213877_()) {
                        // Example with direction 1 and baseAngle 0: spear 1 sits at angle 2π/3, so
                        // x is the centre minus 1.25 and z is the centre plus about 2.165.
                        double angle = (baseAngle + i * off) * direction;
                        double x = this.m_20185_() + ORBIT_RADIUS * Math.cos(angle);
                        double z = this.m_20189_() + ORBIT_RADIUS * Math.sin(angle);
                        spear.m_6034_(x, this.m_20186_(), z);
                        // Imposta il vettore di movimento tangenziale per direzionare correttamente
                        spear.m_20256_(new Vec3(-Math.sin(angle) * direction, 0, Math.cos(angle) * direction).m_82490_(0.1));
                        //DAMAGE E EFFETTI
                        AABB hitBox = spear.m_20191_().m_82400_(.5);
                        List<LivingEntity> nearbyEntities = m_9236_().m_6443_(LivingEntity.class, hitBox,
                                entity -> entity.m_6084_() && (m_19749_() == null || !entity.m_20148_().equals(m_19749_().m_20148_())));
                        for (LivingEntity target : nearbyEntities) {
                            // The check is per target across all spears: if two spears overlap one
                            // target in the same tick, the first successful hit adds it to the set
                            // and the second skips it.
                            if (!hitCooldowns.contains(target.m_20148_())) {

                                // Resolved once for each hit attempt; without a context the
                                // orbit's own damage field is used with no crit.
                                DamageContext.DamageResult damageResult = context != null ? context.resolve() : new DamageContext.DamageResult(getDamage(), false);

                                boolean flag = ElementHandler.addElement(m_19749_() instanceof LivingEntity ? (LivingEntity) m_19749_() : null,
                                    target, Element.CRYO,  damageResult.damage(), 200, true, damageResult.isCrit());
                                // Only a true result from addElement starts the cooldown and plays
                                // the feedback; after a false result the target can be tried again
                                // next tick.
                                if (flag) {
                                    hitCooldowns.add(target.m_20148_());
                                    this.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.0f, 2.0f);
                                    ParticleUtils.createParticle(this.m_9236_(),  new ItemParticleOption(ParticleTypes.f_123752_,
                                                    new ItemStack(Items.f_41980_)), target.m_146892_(), 15, 0.3, 0.3, 0.3, 0.2);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void m_8097_() {}

    /**
     * Removes the orbit and every spear in its list once the tick counter exceeds duration; with a
     * duration of 100 that happens at tick 101.
     */
    public void m_6043_() {
        if (this.f_19797_ > duration) {
            this.m_146870_();
            spears.forEach(Entity::m_146870_);
        }
    }
    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.damage = compound.m_128457_("damage");
        // duration is stored and read back as a float, matching the field.
        this.duration = compound.m_128457_("duration");
        this.isNegative = compound.m_128471_("isNegative");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", this.damage);
        compound.m_128350_("duration", this.duration);
        compound.m_128379_("isNegative", this.isNegative);
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public boolean isNegative() {
        return isNegative;
    }

    public void setNegative(boolean negative) {
        isNegative = negative;
    }

    public void setContext(DamageContext context){
        this.context = context;
    }
}
