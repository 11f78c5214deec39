/*
 * A projectile entity that carries spell values (damage, duration, radius and an element) and adds
 * no behaviour beyond its superclass, since m_8119_ only calls super and m_8097_ is empty. The
 * values come from the constructors or setters, and the two CompoundTag overrides copy them out
 * and back in under the same four keys, so they are kept across a save and reload.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.EntityRegistry;

import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class GravitySphere extends Projectile {

    private float damage;
    private float duration;
    private float radius;
    /**
     * This default is what the type-and-level constructor leaves in place, since that path sets no
     * element.
     */
    private Element element = Element.AERO;

    public GravitySphere(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    public GravitySphere(Level level, float damage, Element element) {
        super(EntityRegistry.GRAVITY_SPHERE.get(), level);
        this.damage = damage;
        this.element = element;
        m_20242_(true);
    }

    /**
     * The int duration is widened to float; radius stays 0 here and in the other constructors
     * until setRadius or the tag read sets it.
     */
    public GravitySphere(Level level, int duration, float damage, Element element) {
        super(EntityRegistry.GRAVITY_SPHERE.get(), level);
        this.damage = damage;
        this.element = element;
        this.duration = duration;
        m_20242_(true);
    }



    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.damage = compound.m_128457_("damage");
        // The write below stores the lower-case constant name, so Element.ofString must accept
        // that form, e.g. AERO is stored as "aero".
        this.element = Element.ofString(compound.m_128461_("element"));
        this.radius = compound.m_128457_("radius");
        this.duration = compound.m_128457_("duration");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", this.damage);
        // Locale.ROOT keeps the lower-casing independent of the default locale of the running JVM.
        compound.m_128359_("element", this.element.name().toLowerCase(Locale.ROOT));
        compound.m_128350_("radius", this.radius);
        compound.m_128350_("duration", this.duration);
    }

    public boolean m_6063_() {
        return false;
    }

    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
        // The Forge hook builds the spawn packet a client needs to create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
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

    public Element getElement() {
        return element;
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

    public void setElement(Element element) {
        this.element = element;
    }
}
