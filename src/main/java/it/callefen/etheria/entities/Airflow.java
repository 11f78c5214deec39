/*
 * Whirlwind column driven from m_8119_: when m_5776_ is true it returns early, otherwise it
 * broadcasts particle packets for two rising spiral strands, floor smoke, inward wind and top
 * clouds, then collects entities in a box around the column. Those inside the circle of radius
 * have their vertical motion replaced to pull them toward a top max(3.5, lvl) blocks above the
 * base and their horizontal motion damped, and they get a 40-tick effect. Players are also sent
 * the new velocity in their own packet.
 */
package it.callefen.etheria.entities;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.EntityRegistry;

import java.awt.Color;
import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class Airflow extends Projectile {

    /**
     * Sets column height through max(3.5, lvl); zero or less is replaced by 4 on the next m_8119_.
     */
    private int lvl;
    /**
     * Horizontal reach of the spiral, the particle rings, the search box and the circle that picks
     * which entities are lifted.
     */
    private float radius;
    /**
     * Limit on f_19797_ checked in m_6043_; -1 turns the limit off.
     */
    private int life;

    public Airflow(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
        m_20242_(true);
    }

    /**
     * radius arrives as an int and is widened to float; life keeps its default here, and only
     * setLife and m_7378_ change it.
     */
    public Airflow(Level level, int lvl, int radius) {
        super(EntityRegistry.AIRFLOW.get(), level);
        this.lvl = lvl;
        this.radius = radius;
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Level level = m_9236_();
        if (level.m_5776_()) return;

        // Covers a lvl that was never set, as with the first constructor, giving a column max(3.5,
        // 4) = 4 blocks high; lvl 2 would give 3.5 and lvl 6 would give 6.
        if (lvl <= 0) lvl = 4;

        double columnHeight = Math.max(3.5, lvl);
        Vec3 basePos = m_20182_();
        // Sound plays once per 20 counts of f_19797_, at 1, 21, 41 and so on.
        if (f_19797_ % 20 == 1) {
            level.m_5594_(null, m_20183_(), SoundEvents.f_12230_,SoundSource.PLAYERS,1.2f,1.6f);
        }
        // Animazione a spirale
        for (int strand = 0; strand < 2; strand++) {
            double strandOffset = strand * Math.PI;
            for (int step = 0; step < 4; step++) {
                // Movimento verso l'alto e rotazione
                double t = (f_19797_ * 0.05 + strand * 0.5 + step * 0.25) % 1;
                double currentY = t * columnHeight;
                // t * 5π makes each strand wind 2.5 turns from base to top, the f_19797_ term
                // slowly spins the whole helix, and strand 1 sits π opposite strand 0.
                double angle = f_19797_ * 0.12 + t * Math.PI * 5 + strandOffset;
                // Because sin(t·π) peaks at t = 0.5, the spiral is 0.75·radius wide at both ends
                // and the full radius at mid-height.
                double currentR = radius * (0.75 + Math.sin(t * Math.PI) * 0.25);

                double px = basePos.f_82479_ + Math.cos(angle) * currentR;
                double pz = basePos.f_82481_ + Math.sin(angle) * currentR;

                // Velocity (-sin, cos) is tangent to the circle, plus a steady 0.16 rise, so the
                // particles keep swirling upward.
                Networking.sendToAll(new ParticleSpawnerPacket(
                        new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.36f, 10, 0.0f),
                        px, basePos.f_82480_ + currentY, pz,
                        -Math.sin(angle) * 0.05, 0.16, Math.cos(angle) * 0.05
                ));
            }
        }

        // Fumo al pavimento
        if (f_19797_ % 2 == 0) {
            double randR = level.f_46441_.m_188500_() * (radius * 0.7);
            double randAng = level.f_46441_.m_188500_() * Math.PI * 2;
            Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowSmokeParticleData(new Color(230, 255, 250).getRGB(), 0.42f, 20, 0.0f, 2.6f, false, true, true),
                    basePos.f_82479_ + Math.cos(randAng) * randR, basePos.f_82480_ + 0.1, basePos.f_82481_ + Math.sin(randAng) * randR,
                    0, 0.25, 0
            ));
        }

        // Vento che si ritira verso il centro
        for (int i = 0; i < 4; i++) {
            double inAng = level.f_46441_.m_188500_() * Math.PI * 2;
            // Spawn distance is radius times 1.1 plus a random share of 0.4, just outside the
            // column, and the velocity (-cos, -sin) points back toward the center.
            double inR = radius * (1.1 + level.f_46441_.m_188500_() * 0.4);
            Networking.sendToAll(new ParticleSpawnerPacket(
                    new GlowingParticleData(ElementsUtils.getColorByElement(Element.AERO), 0.25f, 8, 0.0f),
                    basePos.f_82479_ + Math.cos(inAng) * inR, basePos.f_82480_ + 0.08, basePos.f_82481_ + Math.sin(inAng) * inR,
                    -Math.cos(inAng) * 0.08, 0.02, -Math.sin(inAng) * 0.08
            ));
        }

        // Nuvolette in cima
        if (f_19797_ % 3 == 0) {
            double topAng = level.f_46441_.m_188500_() * Math.PI * 2;
            double topR = radius * (0.8 + level.f_46441_.m_188500_() * 0.4);
            Networking.sendToAll(new ParticleSpawnerPacket(
                    ParticleTypes.f_123796_,
                    basePos.f_82479_ + Math.cos(topAng) * topR, basePos.f_82480_ + columnHeight,
                    basePos.f_82481_ + Math.sin(topAng) * topR,
                    Math.cos(topAng) * 0.05, 0.02, Math.sin(topAng) * 0.05
            ));
        }

        // Sollevamento entità
        AABB searchBox = new AABB(basePos.f_82479_ - radius, basePos.f_82480_ - 0.5, basePos.f_82481_ - radius,
                basePos.f_82479_ + radius, basePos.f_82480_ + columnHeight + 1.2, basePos.f_82481_ + radius);

        // The box reaches 0.5 below the base and 1.2 above the top, so entities slightly above the
        // hover height are still caught; its square corners are trimmed by the circle test below.
        List<Entity> affectedEntities = level.m_6249_(this, searchBox, e -> e.m_6084_() && !e.m_5833_());

        // La velocità verticale deve tenere conto della gravità per fluttuare stabilmente
        double targetTopY = basePos.f_82480_ + columnHeight;

        for (Entity entity : affectedEntities) {
            double dx = entity.m_20185_() - basePos.f_82479_;
            double dz = entity.m_20189_() - basePos.f_82481_;
            if (dx * dx + dz * dz <= radius * radius) {
                double currentY = entity.m_20186_();
                double heightDiff = targetTopY - currentY;
                double upwardVelocity;
                // Se l'entità è sotto la cima, la "lanciamo" con forza
                if (heightDiff > 0.8) {
                    // Far below the top the lift grows with distance and is capped: 2 blocks below
                    // gives 0.28 + 0.16 = 0.44, and from 6.75 blocks below it stays at 0.82.
                    upwardVelocity = Math.min(0.82, 0.28 + heightDiff * 0.08);
                } else if (heightDiff > -0.5) {
                    // Se siamo vicini alla cima o sopra, applichiamo un leggero sollevamento
                    // per bilanciare la gravità di Minecraft (0.08) e non farla sbattere in su/giù
                    upwardVelocity = 0.04 + (Math.sin(f_19797_ * 0.25) * 0.06);
                } else {
                    // Se è troppo in alto sopra la cima, la facciamo scendere
                    upwardVelocity = -0.05;
                }

                // Between 0.5 above and 0.8 below the top the lift oscillates from -0.02 to 0.10
                // around 0.04; higher than that it is a fixed -0.05, so entities settle near the
                // top.
                Vec3 currentMove = entity.m_20184_();
                // Horizontal motion keeps 92% per call so sideways drift fades, while vertical
                // motion is replaced outright rather than added to.
                Vec3 newMove = new Vec3(currentMove.f_82479_ * 0.92, upwardVelocity, currentMove.f_82481_ * 0.92);
                entity.m_20256_(newMove);
                entity.f_19812_ = true;
                entity.m_183634_();
                if (entity instanceof LivingEntity living) {
                    // The effect lasts 40 ticks at amplifier 0 with the ambient and visible flags
                    // off, and is applied again on every call while the entity stays inside.
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 40, 0, false, false));
                }
                if (entity instanceof ServerPlayer serverPlayer) {
                    Networking.sendToClient(serverPlayer, new EntityVelocityPacket(newMove.f_82479_,newMove.f_82480_,newMove.f_82481_));
                }
            }
        }
    }

    @Override
    public void m_6043_() {
        super.m_6043_();
        // A life of -1 never expires; otherwise m_146870_ runs once f_19797_ reaches life.
        if (life != -1)
            if (this.f_19797_ >= life) {
                this.m_146870_();
            }
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        // Keys match those written in m_7380_: lvl and life as ints, radius as a float.
        this.lvl = compound.m_128451_("lvl");
        this.radius = compound.m_128457_("radius");
        this.life = compound.m_128451_("life");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        compound.m_128405_("lvl", lvl);
        compound.m_128350_("radius", radius);
        compound.m_128405_("life", life);
    }

    @Nonnull
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public int getLvl() { return lvl; }
    public float getRadius() { return radius; }
    public int getLife() { return life; }

    public void setLvl(int lvl) { this.lvl = lvl; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setLife(int life) { this.life = life; }

}
