/*
 * A ring projectile that, while m_5776_() is false, heals its living owner every 20 counts of
 * f_19797_ and draws Pyro-coloured particles around a circle. It ends itself once the counter
 * passes 160. The radius lives in synched entity data, registered in m_8097_ with a default of
 * 1.0, so both sides read the same value. Heal, colour, duration and radius are written to and
 * read from NBT under matching keys.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class BlazinRingEntity extends Projectile {

    private float heal;

    private float duration;

    private int color;

    /**
     * Registered to BlazinRingEntity, so setRadius and getRadius read and write the same synched
     * slot. m_8097_ gives it 1.0 until set.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(BlazinRingEntity.class,  EntityDataSerializers.f_135029_);

    private boolean isFinish;

    public void setRadius(float num) {
        this.m_20088_().m_135381_(RADIUS, num);
    }

    public float getRadius(){
        return (float)this.m_20088_().m_135370_(RADIUS);
    }

    public BlazinRingEntity(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }
	/**
	 * The radius goes through setRadius into synched data, and heal stays a plain field.
	 */
	public BlazinRingEntity(Level level, float heal, float radius) {
        super(EntityRegistry.BLAZING_RING.get(), level);
        this.setRadius(radius);
        this.heal = heal;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Picked again on every pass, before the side check. Any colour set through setColor or
        // loaded from NBT is replaced on the next pass.
        this.color = ElementsUtils.getRandomColorByElement(Element.PYRO).getRGB();

        Level level = m_9236_();
        if (level.m_5776_()) return;

        // Ends the ring once the counter passes 160, so at 161.
        if (f_19797_ > 160) {
            this.m_146870_();
            return;
        }


        if (m_19749_() != null) {
            if (m_19749_() instanceof LivingEntity livingEntity) {
                // Heals only a LivingEntity owner, by heal each time, at counter values divisible
                // by 20 such as 20, 40, …, 160.
                if (f_19797_ % 20 == 0)  livingEntity.m_5634_(heal);
            }
        }


        ParticleUtils.drawParticlesToCenterNoY(new GlowingParticleData( this.color, 0.2f, 20, 0.025f), level,  m_20182_(), 20, getRadius(), 0.8f, 0.5f);

       // Five particles land at random angles on the circle of radius r, at the ring's height. For
       // example, r = 3 and angle π/2 place one at (x, z + 3).
       for (int i = 0; i < 5; i++) {
            float a = (float) (Math.PI * 2f * m_9236_().f_46441_.m_188501_());
            float r = getRadius();
            float xRand = (float) (Math.cos(a) * r);
            float zRand = (float) (Math.sin(a) * r);
            ParticleUtils.createParticle(m_9236_(), new GlowingParticleData( this.color,  0.3f, 20, 0.025f), this.m_20185_() + xRand, this.m_20186_(), this.m_20189_() + zRand, 1, 0, 0, 0);

       }
      
       
    }

  


    
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(RADIUS, 1.0F);

    }


    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        heal = compound.m_128457_("heal");
        color = compound.m_128451_("color");
        duration = compound.m_128457_("duration");
        // Loading through setRadius updates the synched value, not just a local copy.
        this.setRadius(compound.m_128457_("radius"));
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("heal", heal);
        compound.m_128405_("color", color);
        compound.m_128350_("radius", this.getRadius());
        compound.m_128350_("duration", this.duration);
    }

    @Nonnull
    @Override
    public net.minecraft.network.protocol.Packet<ClientGamePacketListener> m_5654_() {
        // NetworkHooks.getEntitySpawningPacket restituisce lo spawn packet per entity
        // Il client usa questo packet per ricreare l'entity lato client
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }


    public void setHeal(float heal) {
        this.heal = heal;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }
    

    
    public float getHeal() {
        return heal;
    }

    
    public float getDuration() {
        return duration;
    }

    
    public int getColor() {
        return color;
    }

    
    public boolean isFinish() {
        return isFinish;
    }
}
