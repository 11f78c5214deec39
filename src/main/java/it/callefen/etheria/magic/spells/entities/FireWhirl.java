/*
 * A flame point that orbits one above its m_19749_ and hits living entities around that point on
 * each call. On each call it re-centres on the owner and moves to an angle of 0.1 per f_19797_ on
 * a circle of the set radius, which is 3 when the radius is not positive. It then collects living
 * entities in a box around the point and applies PYRO to each, with damage from the context or the
 * stored damage, plus m_20254_(5). When there is no m_19749_, or once f_19797_ passes 100, it
 * calls m_146870_ and returns. Damage, color, radius and duration go through NBT.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.List;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class FireWhirl extends Projectile {
    /**
     * Used as the hit damage only when context is null.
     */
    private float damage;
    private float duration;
    private float radius;
    /**
     * Replaced at the start of every tick by a random PYRO color, so a value from setColor or NBT
     * lasts only until the next tick.
     */
    private int color;

    public DamageContext context;

    private boolean isFinish;

    public FireWhirl(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * A radius of 0 or less passed here falls back to 3 during the tick.
     */
    public FireWhirl(Level level, float damage, float radius) {
        super(EntityRegistry.FIRE_WHIRL.get(), level);
        this.radius = radius;
        this.damage = damage;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        this.color = ElementsUtils.getRandomColorByElement(Element.PYRO).getRGB();
        Level level = this.m_9236_();
        if (this.m_19749_() == null) {
            this.m_146870_();
            return;
        }
        // Re-centring before m_20185_ is read makes the circle's centre the owner's position plus
        // 1 in y, not the point reached on the last tick.
        this.m_146884_(this.m_19749_().m_20182_().m_82520_(0, 1, 0));

        if (this.f_19797_ > 100) {
            this.m_146870_();
            return;
        }

        // Example: at f_19797_ 10 the angle is 1.0, so with radius 3 the point sits 3 * cos 1 ≈
        // 1.62 along x and 3 * sin 1 ≈ 2.52 along z from the centre. One full turn takes about 63
        // calls.
        double angle = this.f_19797_ * 0.1 % (Math.PI * 2);
        double radius = this.radius > 0 ? this.radius : 3.0;

        double x = this.m_20185_() + radius * Math.cos(angle);
        double z = this.m_20189_() + radius * Math.sin(angle);
        double y = this.m_20186_();

        this.m_6034_(x, y, z);

        // The box reaches 1 on each side of the orbit point on all three axes.
        AABB area = new AABB(x - 1, y - 1, z - 1, x + 1, y + 1, z + 1);
        List<LivingEntity> entities = level.m_45976_(LivingEntity.class, area);

        for (LivingEntity entity : entities) {
            // The owner is skipped by reference.
            if (entity == this.m_19749_()) continue;

            // Each live entity in the box is hit on every call for as long as it stays there, with
            // 200 passed to addElement and m_20254_(5) applied.
            if (entity.m_6084_()) {
                DamageContext.DamageResult result;
                if(context != null) result = context.resolve();
                else result = new DamageContext.DamageResult(getDamage(), false);

                ElementHandler.addElement(this.m_19749_() instanceof LivingEntity owner ? owner : null, entity, Element.PYRO, result.damage(), 200, true, result.isCrit());
                entity.m_20254_(5);
            }
        }

        // The local radius is set to 1.0 here, so these ten particles sit at distance 1 around the
        // orbit point at random angles, whatever the orbit radius is.
        for (int i = 0; i < 10; i++) {
            angle = 2 * Math.PI * level.f_46441_.m_188501_();
            radius = 1.0;
            float offsetX = (float) (radius * Math.cos(angle));
            float offsetZ = (float) (radius * Math.sin(angle));
            ParticleUtils.createParticle(level, new GlowingParticleData(color, 0.3f, 20, 0.025f),
                    x + offsetX,
                    y,
                    z + offsetZ,
                    1, 0, 0, 0);
        }
        ParticleUtils.drawParticlesToCenter(new GlowingParticleData(color, 0.3f, 20, 0.025f), level, new Vec3(x, y, z), 10, 1f, 0.05f, 0.5f);
    }

    /**
     * No synced data entries are defined, so none of the fields here are shared through entity
     * data.
     */
    @Override
    protected void m_8097_() {

    }

    /**
     * Reads the same four keys that m_7380_ writes. The color read here is replaced on the next
     * tick.
     */
    @Override
    protected void m_7378_(CompoundTag pCompound) {
        super.m_7378_(pCompound);
        this.damage = pCompound.m_128457_("damage");
        this.color = pCompound.m_128451_("color");
        this.radius = pCompound.m_128457_("radius");
        this.duration = pCompound.m_128457_("duration");
    }

    @Override
    protected void m_7380_(CompoundTag pCompound) {
        super.m_7380_(pCompound);
        pCompound.m_128350_("damage", this.damage);
        pCompound.m_128405_("color", this.color);
        pCompound.m_128350_("radius", this.radius);
        pCompound.m_128350_("duration", this.duration);
    }

    @Override
    public @Nonnull Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    public float getDamage() {
        return damage;
    }

    public float getDuration() {
        return duration;
    }

    public float getRadius() {
        return radius;
    }

    public int getColor() {
        return color;
    }

    public DamageContext getContext() {
        return context;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

}
