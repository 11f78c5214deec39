/*
 * Runs the falling projectile that ElementRain spawns. Each m_8119_ call draws a glowing particle
 * line from the previous position to the current one, denser as f_19797_ grows. An entity hit
 * applies the element through ElementHandler with context-resolved or fallback damage and gives a
 * player owner xp. A block hit casts a ray 5 down, draws a line and a burst to the ground it finds
 * and removes the fall. m_6043_ removes it after 240 counts. Damage and element are synced, while
 * color is a plain field that is saved to the tag.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ElementalRainFall extends ThrowableProjectile {
    /**
     * Null until the first m_8119_ call, when the trail length is zero.
     */
    private Vec3 prevPos;
    /**
     * Optional; when null, hits use getDamage() without a crit.
     */
    public DamageContext context;
    /**
     * Not synced; all the drawing that uses it is inside server-side checks, so the value
     * ElementRain sets before adding the fall is enough.
     */
    private int color;
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(ElementalRainFall.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<String> ELEMENT = SynchedEntityData.m_135353_(ElementalRainFall.class, EntityDataSerializers.f_135030_);

    public void setDamage(float damage) {
        this.m_20088_().m_135381_(DAMAGE, damage);
    }

    public float getDamage() {
        return this.m_20088_().m_135370_(DAMAGE);
    }

    public ElementalRainFall(EntityType<? extends ElementalRainFall> type, Level world) {
        super(type, world);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        double distance = m_20182_().m_82546_(this.prevPos != null ? this.prevPos : m_20182_()).m_82553_();
        if (!m_9236_().f_46443_)
            ParticleUtils.drawParticleLine(new GlowingParticleData(new Color(color), 0.3f, 40, 0.025f),
                    m_9236_(),
                    this.prevPos != null ? this.prevPos : this.m_20182_(),
                    this.m_20182_(),
                    (int) Math.round(((distance * f_19797_ * f_19797_) / 156d) + 2) + 10,
                    0.05f, 0.2f);

        // Updated after drawing so the next call's line starts where this one ended.
        this.prevPos = this.m_20182_();
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (m_9236_().f_46443_) return;

        if (result.m_82443_() instanceof LivingEntity entity) {
            // With no owner, or when the owner is hit, nothing is applied and no xp is given.
            if (m_19749_() == null || m_19749_().m_20148_().equals(entity.m_20148_())) return;
            if (!entity.equals(this.m_19749_())) {
                // Resolves the context at impact, so each hit may roll a different damage or crit.
                DamageContext.DamageResult context = this.context != null ? this.context.resolve() : new DamageContext.DamageResult(getDamage(), false);
                // Passes the owner only when it is living (otherwise null) with a duration of 100.
                ElementHandler.addElement(m_19749_() instanceof LivingEntity ? ((LivingEntity) this.m_19749_()) : null,
                        entity,
                        Element.ofString(this.getElement()), context.damage(), 100, true, context.isCrit());
            }

            // Each entity hit gives a player owner 1 MAGIC xp.
            if (m_19749_() instanceof Player player) {
                SkillsUtils.addXp(player, Branches.MAGIC, 1);
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Casts 5 down from the current position against block colliders and ignores fluids.
        HitResult hit = this.m_9236_().m_45547_(new ClipContext(this.m_20182_(), this.m_20182_().m_82520_(0, -5, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 hitLocation = hit.m_82450_();
            ParticleUtils.drawParticleLine(new GlowingParticleData(new Color(color), 0.1f, 80, 0.9f),
                    m_9236_(),
                    this.m_20182_(),
                    hitLocation,
                    (int) Math.round(((Math.sqrt(this.m_20182_().m_82557_(hitLocation)) * f_19797_ * f_19797_) / 156d) + 2),
                    0.0f);

            ParticleUtils.createAABB(m_9236_(),
                    new GlowingParticleData(new Color(color), 0.2f, 20, 0.65f),
                    new AABB(hitLocation, hitLocation),
                    15,
                    0.1);
        }
        // The fall is removed whether or not the ray found ground.
        this.m_146870_();
    }

    @Override
    public void m_6043_() {
        // Removes the fall once f_19797_ passes 240.
        if (this.f_19797_ > 240) {
            this.m_146870_();
        }
    }

    @Override
    public boolean m_7337_(Entity entity) {
        // Returns false for every entity.
        return false;
    }

    @Override
    protected void m_8097_() {
        // Defaults: damage 2 and element "CRYO".
        this.f_19804_.m_135372_(DAMAGE, 2f);
        this.f_19804_.m_135372_(ELEMENT, "CRYO");
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.setDamage(compound.m_128457_("damage"));
        this.setElement(compound.m_128461_("element"));
        this.color = compound.m_128451_("color");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", this.getDamage());
        compound.m_128359_("element", this.getElement());
        compound.m_128405_("color", this.color);
    }

    public void setElement(String element) {
        this.m_20088_().m_135381_(ELEMENT, element);
    }

    public String getElement() {
        return this.m_20088_().m_135370_(ELEMENT);
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
