/*
 * Runs a pyro leap spell as a gravity-free entity that stays one block above its owner and, on the
 * server, works from its tick count. For the first 30 ticks it draws rising cylinders of
 * particles. At tick 20 it launches a player owner straight up, and from tick 45 it waits for that
 * owner to land. The landing fires one burst: screen shake, a ShockwaveEntity, knockback for
 * nearby living entities and a delayed SpellEntity bolt at each of them. The burst reads damage,
 * radius and context at that moment, and isFinish keeps it from repeating.
 */
package it.callefen.etheria.magic.spells.entities;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.entities.ShockwaveEntity;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class PhoenixRise extends Projectile {

    /**
     * Damage handed to each delayed SpellEntity bolt; it is also written to and read from save
     * data.
     */
    private float damage;
    private float duration;
    /**
     * Search and knockback radius in blocks, measured from this entity's position.
     */
    private float radius;
    /**
     * Packed RGB particle colour, redrawn from the pyro palette every tick, so the saved value is
     * only the latest pick.
     */
    private int color;

    /**
     * Passed unchanged to the shockwave and to every bolt fired by the burst.
     */
    public DamageContext context;

    /**
     * Set when the burst fires, so an owner who stays on the ground on later ticks does not set it
     * off again.
     */
    private boolean isFinish;

    /**
     * Leaves damage and radius at 0 until they are set or loaded.
     */
    public PhoenixRise(EntityType<? extends Projectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Turns gravity off; color stays 0 until the first tick picks one.
     */
    public PhoenixRise(Level level, float damage, float radius){
        super(EntityRegistry.PHOENIX_RISE.get(), level);
        this.radius = radius;
        this.damage = damage;
        this.m_20242_(true);
    }

    @Override
    public void m_8119_(){
        super.m_8119_();

        // This runs before the client return, so each side picks its own random colour.
        this.color = ElementsUtils.getRandomColorByElement(Element.PYRO).getRGB();

        Level level = this.m_9236_();
        // keep the entity one block above its owner
        if(this.m_19749_() != null) {
            this.m_146884_(this.m_19749_().m_20182_().m_82520_(0, 1, 0));
        }

        // Everything below runs only on the server: removal, particles, owner movement, damage and
        // spawning.
        if(level.m_5776_()) return;

        // Removal after 100 ticks does not return, so the rest of this tick's code still runs.
        if(f_19797_ >100){
            this.m_146870_();
        }

        // Ticks 0 to 29 draw two cylinders, one animated by the tick count and one by its
        // negation. From tick 30 on, the owner's fall distance is reset on every tick instead.
        if(f_19797_ < 30) {
            ParticleUtils.drawAnimatedCylWithLines(this.m_9236_(), this.m_20318_(0), f_19797_, 1.5, new Color(color), this.m_20182_().m_82520_(0, -0.5, 0));
            ParticleUtils.drawAnimatedCyl(this.m_9236_(), this.m_20318_(0).m_82520_(0, 0.25, 0), -f_19797_, 1.5, new Color(color));
        }else {
            if(this.m_19749_() != null && this.m_19749_() instanceof ServerPlayer serverPlayer){
                serverPlayer.m_183634_();
            }
        }

        // A player owner gets an upward velocity of 1 block per tick, and the packet carries the
        // same value to that player's client.
        if(f_19797_ == 20 && this.m_19749_() != null && this.m_19749_() instanceof ServerPlayer serverPlayer){
            this.m_19749_().m_20334_(0, 1, 0);

            Networking.sendToClient(serverPlayer, new EntityVelocityPacket(0, 1, 0));
        }

        // the owner has landed: release the shockwave once
        if(f_19797_ >= 45 && this.m_19749_() != null && this.m_19749_() instanceof ServerPlayer serverPlayer){
            // The first tick at or after 45 on which the owner stands on the ground fires the
            // burst.
            if(serverPlayer.m_20096_() && !isFinish){

                isFinish = true;

                // The box is the bounding box grown by radius on every side, so its corners reach
                // farther than radius. With radius 4, a target offset (3, 0, 3) is in the list but
                // sits about 4.24 blocks away and gets no push below, though it still gets a bolt.
                List<LivingEntity> entities = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(radius), entity -> {
                    return entity != this.m_19749_();
                });

                ScreenShakeEntity.summonShake(m_9236_(), this.m_20182_(), 10, 0.3f, 15, 40);

                ShockwaveEntity shockwave = new ShockwaveEntity(m_9236_(), this.m_20182_(), null, 3F, 0);
                shockwave.setContext(context);

                m_9236_().m_7967_(shockwave);

                // With no targets the method ends here, after the shake and shockwave, and no
                // scheduler is created.
                if(entities.isEmpty()) return;

                for(LivingEntity livingEntity : entities){
                    if(livingEntity.m_20148_() != this.m_19749_().m_20148_()) {
                        double distanceSquared = this.m_20280_(livingEntity);

                        if (distanceSquared <= getRadius() * getRadius()) {

                            double distance = Math.sqrt(distanceSquared);
                            double knockbackStrength = 2.5;

                            double upwardMotion = 1.0;

                            // Push is along the target's direction from this entity, scaled by 2.5
                            // / distance, plus 1.0 upward. A target 2 blocks away gets 1.25
                            // outward; one 0.5 away or closer gets 5.0.
                            Vec3 motion = livingEntity.m_20182_()
                                    .m_82546_(this.m_20182_())
                                    .m_82541_()
                                    .m_82490_(knockbackStrength / Math.max(distance, 0.5))
                                    .m_82520_(0, upwardMotion, 0);

                            livingEntity.m_20334_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
                            if (livingEntity instanceof ServerPlayer player) {
                                Networking.sendToClient(player, new EntityVelocityPacket(motion.f_82479_, motion.f_82480_, motion.f_82481_));
                            }

                        }
                    }
                }

                // The one-thread scheduler only waits out the delays. Each task hands its work
                // back to the server's executor, so the world is changed on the server thread.
                ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

                Random r = new Random();

                // fire a delayed bolt at every nearby target
                for(LivingEntity livingEntity : entities){
                    // Each task is handed to the server thread 500 to 1999 ms later, not within
                    // this tick. Every target in the list gets one bolt, including those outside
                    // the knockback range.
                    executor.schedule(() -> level.m_7654_().execute(() -> {
                        // The bolt origin is this entity's position when the task runs, not where
                        // it was at landing. The line runs from half a block above it to half a
                        // block above the target.
                        ParticleUtils.createWavyLine(level, new GlowingParticleData(color, 0.3f, 40, 0.02f), this.m_20182_().m_82520_(0, 0.5, 0), livingEntity.m_20182_().m_82520_(0, 0.5, 0), 100, 100, 20, 0.2f, new Random().nextLong(1, 200), false);

                        // The player is set as owner so the bolt's entity-hit test passes and its
                        // damage goes through that player's weapon abilities and XP.
                        SpellEntity spellEntity = new SpellEntity(level, damage, Element.PYRO.name());
                        spellEntity.m_5602_(serverPlayer);
                        spellEntity.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
                        spellEntity.m_20242_(true);
                        spellEntity.setContext(context);

                        // The aim is from this entity's position to the target's position,
                        // normalised and then scaled to 0.5 blocks per tick.
                        Vec3 direction = new Vec3((livingEntity.m_20185_() - this.m_20185_()),  (livingEntity.m_20186_() - this.m_20186_()), (livingEntity.m_20189_() - this.m_20189_())).m_82541_();

                        double speed = 0.5;
                        spellEntity.m_20256_(direction.m_82490_(speed));

                        this.m_9236_().m_7967_(spellEntity);

                        for(int i = 0; i < 10; i++) {
                            ParticleUtils.createParticle(level, new GlowingParticleData(color, 0.3f, 40, 0.02f), this.m_20185_(), this.m_20186_(), this.m_20189_(), 5, 0, 0, 0, 0.05f);
                        }
                    }), r.nextInt(1500) + 500, TimeUnit.MILLISECONDS);
                }

                // shutdown accepts no new tasks but still runs the bolts already scheduled, and
                // the thread ends after the last one.
                executor.shutdown();
            }
        }
    }


    @Override
    protected void m_8097_() {

    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.damage = compound.m_128457_("damage");
        this.color = compound.m_128451_("color");
        this.radius = compound.m_128457_("radius");
        this.duration = compound.m_128457_("duration");
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128350_("damage", damage);
        compound.m_128405_("color", color);
        compound.m_128350_("radius", radius);
        compound.m_128350_("duration", duration);
    }

    @Override
    @Nonnull
    public Packet<ClientGamePacketListener> m_5654_() {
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

    public void setFinish(boolean finish) {
        isFinish = finish;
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
