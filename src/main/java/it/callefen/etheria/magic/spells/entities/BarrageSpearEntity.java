/*
 * A throwable Cryo spear projectile. Once m_5776_() is false, m_8119_ picks a random living entity
 * from a 16-unit box through findRandomEntity and keeps its id in idTarget. It then bends its
 * motion toward that target on every pass and, once within 1 unit, applies Cryo damage through
 * ElementHandler and ends itself. duration is rewritten each pass (50 with no target, 120 with
 * one), and m_6043_ compares it to f_19797_ to end the spear. When f_46443_ is set, the spear
 * draws trail particles and, on removal, plays a sound and bursts particles. The nested Render
 * draws a geometry model turned to face the motion.
 */
package it.callefen.etheria.magic.spells.entities;

import com.mojang.blaze3d.vertex.PoseStack;

import it.callefen.ethecore.systems.geometry.GeometryStorage;
import it.callefen.ethecore.systems.geometry.data.GeometryData;
import it.callefen.etheria.client.particles.BlockParticleData;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.elements.handlers.ElementHandler;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.List;
import java.util.Random;

import javax.annotation.Nonnull;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BarrageSpearEntity extends ThrowableProjectile {

    /**
     * Flat damage. It is used when context is null and in the m_5790_ hit path, and it is saved
     * under "damage".
     */
    private float damage;
    /**
     * Only a setting until the next m_8119_ pass that gets past the m_5776_() check, because that
     * pass always overwrites it with 50 or 120.
     */
    private int duration;

    /**
     * -1 means no target yet, and only -1 triggers a new search. Any other value is resolved each
     * pass with level.m_6815_.
     */
    private int idTarget = -1;

    /**
     * When set, its resolve() supplies both damage and crit for the proximity hit, in place of the
     * flat damage field.
     */
    public DamageContext context;

    public BarrageSpearEntity(EntityType<? extends ThrowableProjectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Starts with no target. The proximity hit only happens after a target is found, so an owner
     * should be set (see findRandomEntity).
     */
    public BarrageSpearEntity(Level level, float damage) {
        super(EntityRegistry.BARRAGE_SPEAR.get(), level);
        this.damage = damage;
        this.idTarget = -1;
        this.m_20242_(false);
    }


    @Override
    public void m_8119_() {
        // The parent runs first, and the early return stops everything else once m_213877_()
        // reports true, the same check applied to the target below.
        super.m_8119_();
        if (m_213877_()) return;

        if (m_9236_().f_46443_) spawnParticles();

        Level level = m_9236_();
        if (level.m_5776_()) {
            return;
        }

        // Trova il target
        if (idTarget == -1) {
            // If nothing qualifies, idTarget stays -1 and the search runs again on the next pass.
            Entity potentialTarget = findRandomEntity(level, this.m_20182_(), 16);
            if (potentialTarget != null) {
                this.idTarget = potentialTarget.m_19879_();
            }
        }

        // A non -1 id that no longer resolves, or whose entity reports m_213877_(), is not
        // cleared. The search above then never reruns, and the spear drifts on its current motion
        // until duration 50 ends it.
        Entity target = level.m_6815_(this.idTarget);

        if (target == null || target.m_213877_()) {
            // Because this is reassigned every pass, losing the target after f_19797_ has passed
            // 50 ends the spear at the next m_6043_ check.
            this.duration = 50;
        } else {
            this.duration = 120;
            Vec3 currentPos = this.m_20182_();
            Vec3 targetPos = target.m_146892_();

            // Calcola la distanza
            double distance = currentPos.m_82554_(targetPos);
            
            // HIT RANGE: Se è vicino al nemico vivente (entro 1 blocco), colpiscilo
            if (distance <= 1.0 && target instanceof LivingEntity livingTarget) {

                // With no context the hit uses the stored damage and is never a crit.
                DamageContext.DamageResult damageResult;
                if (context != null) {
                    damageResult = context.resolve();
                } else {
                    damageResult = new DamageContext.DamageResult(getDamage(), false);
                }

                // Usa l'attaccante originale se disponibile
                net.minecraft.world.entity.LivingEntity attacker = (m_19749_() instanceof net.minecraft.world.entity.LivingEntity living)
                    ? living
                    : null;
                
                // The attacker is null when the owner is not a LivingEntity. Ending the spear and
                // returning right after keeps the steering code below from running on a spent
                // projectile.
                ElementHandler.addElement(attacker, livingTarget, Element.CRYO, damageResult.damage(),200,true, damageResult.isCrit());
                this.m_146870_();
                return;
            }

            // Calcola la direzione verso il target
            Vec3 directionToTarget = targetPos.m_82546_(currentPos).m_82541_();
            
            // AGGIORNAMENTO DIREZIONE: interpola il movimento verso il target
            Vec3 currentMotion = this.m_20184_();

            // The entity id's last digit spreads speed across spears. For example, id 1234 gives
            // remainder 4, so 0.10 + 4 × 0.10 = 0.50, and the range is 0.10 to 1.00.
            double speedVariation = 0.10 + (double)(this.m_19879_() % 10) * 0.10; // Velocità leggermente diverse
            // With the same id 1234, the weight is 0.10 + 4 × 0.02 = 0.18, and the range is 0.10
            // to 0.28.
            double turnSpeedVariation = 0.10 + (double)(this.m_19879_() % 10) * 0.02; // Rotazione leggermente diversa
            
            // With weight 0.18, motion moves 18% of the way from currentMotion to the desired
            // vector. The result, stored through m_20256_, becomes the next pass's currentMotion,
            // so the turn builds up over several passes.
            Vec3 newMotion = currentMotion.m_165921_(
                directionToTarget.m_82490_(speedVariation), 
                turnSpeedVariation
            );
            
            this.m_20256_(newMotion);
        }
    }

    /**
     * Fills the gap between the previous coordinates (f_19854_, f_19855_, f_19856_) and the
     * current ones at fractions 0, 1/3 and 2/3. This keeps the trail continuous at high speed.
     */
    private void spawnParticles() {
        Vec3 motion = m_20184_();
        double speed = motion.m_82553_();

        for (int i = 0; i < 3; i++) {
            double partial = (double) i / 3;
            double px = f_19854_ + (m_20185_() - f_19854_) * partial;
            double py = f_19855_ + (m_20186_() - f_19855_) * partial;
            double pz = f_19856_ + (m_20189_() - f_19856_) * partial;
            ParticleUtils.createParticle(m_9236_(), new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.25f, 15, 0.95f), px, py, pz, 1, 0.01, 0.01, 0.01, 0.02);

            // A float above 0.7 adds a block-style particle at roughly 30% of the three points.
            if (f_19796_.m_188501_() > 0.7f) {
                ParticleUtils.createParticle(m_9236_(), new BlockParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.15f, 25, 0.3f), px, py, pz, 1, 0.05, 0.05, 0.05, 0.05);
            }
        }


        // The extra particle's velocity is the motion reversed and scaled by 0.2, so it trails
        // behind. For example, motion (0.5, 0, 0) gives (-0.1, 0, 0).
        if (f_19797_ % 2 == 0) { // Ogni 2 tick
            m_9236_().m_7106_(ParticleTypes.f_175821_,
                m_20185_(),
                m_20186_(),
                m_20189_(),
                -motion.f_82479_ * 0.2,
                -motion.f_82480_ * 0.2,
                -motion.f_82481_ * 0.2
            );
        }
    }

    /**
     * Searches a cube of side 2 × radius, which is 32 for the 16 passed in. When m_19749_() is
     * null, the filter removes every entity, so an ownerless spear never gets a target. The owner
     * is excluded by UUID, and so are other spears and entities failing m_6084_(). The survivor is
     * chosen uniformly at random, or null if none remain.
     */
    @Nullable
    private Entity findRandomEntity(Level level, Vec3 center, double radius) {
        // 1. Definisci il box di ricerca
        List<Entity> entities = level.m_45933_(null, new AABB(
            center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
            center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius
        ));

        // 2. Filtra e rimuovi le entità non valide dalla lista
        entities.removeIf(entity ->
            entity == this ||
            !(entity instanceof LivingEntity) ||
            this.m_19749_() == null ||
            entity.m_20148_().equals(this.m_19749_().m_20148_()) ||
            entity instanceof net.minecraft.world.entity.item.ItemEntity ||
            entity instanceof it.callefen.etheria.magic.spells.entities.BarrageSpearEntity || // Non colpire altre lance!
            !entity.m_6084_() // Controlla se l'entità è ancora "viva"
        );

        // 3. Scegli a caso se la lista non è vuota
        if (!entities.isEmpty()) {
            return entities.get(new Random().nextInt(entities.size()));
        }

        // 4. Se non trova nessuno, restituisci null
        return null;
    }


    /**
     * Ends the spear once the counter exceeds duration. For example, with duration 50 it ends when
     * f_19797_ reaches 51.
     */
    @Override
    public void m_6043_() {
        if (f_19797_ > duration) this.m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_8060_(BlockHitResult pResult) {
        BlockPos pos = pResult.m_82425_();
        BlockState state = m_9236_().m_8055_(pos);

        if (m_9236_().f_46443_) return;
        if (!state.m_280555_()) return;
    }

    @Override
    protected void m_5790_(EntityHitResult pResult) {
        if (m_9236_().f_46443_) return;
        if (pResult.m_82443_() instanceof LivingEntity living) {
            // Hits on the owner, or with no owner at all, are ignored, and the spear keeps flying.
            if (m_19749_() != null && !m_19749_().m_20148_().equals(living.m_20148_())) {
                boolean flag = false;
        
                // Player-on-player hits use a source built with this spear and the owning player.
                // Every other pairing uses the plain m_269425_() source.
                if (m_19749_() instanceof Player player && pResult.m_82443_() instanceof Player player1) {
                    if (living.m_6469_(m_9236_().m_269111_().m_269390_(this, player), damage)) flag = true;
                } else {
                    if (living.m_6469_(m_9236_().m_269111_().m_269425_(), damage)) flag = true;
                }
                                    
                // XP and the Cryo element are only given when m_6469_ reports the damage landed.
                // This path uses the flat damage even if a context is set.
                if (flag) {
                    if (m_19749_() instanceof Player player) {
                        SkillsUtils.addXp(player, Branches.MAGIC, 2);
                    }
                    // Applica l'effetto elementale Cryo
                    ElementHandler.addElement(living, Element.CRYO, getDamage(), 200,true);
                }

                // Removal happens whether or not the damage landed.
                this.m_146870_();
            }
        }
    }

    @Override
    public void onRemovedFromWorld() {
        // The sound and 15 particles only play when f_46443_ is set. Each particle gets a random
        // velocity of (value − 0.5) × 0.3 per axis, centred on zero.
        if (m_9236_().f_46443_) {
            Vec3 pos = m_20182_();
            // --- ICE FROST SFX E BANG ---
            m_9236_().m_7785_(pos.f_82479_,
                pos.f_82480_,
                pos.f_82481_,
                SoundEvents.f_144050_,
                SoundSource.NEUTRAL, 1.0F, 1.0F, false);
            
            // --- EXPLOSION DI HIELO PARTICLES ---
            for (int i = 0; i < 15; ++i) {
                ParticleUtils.createParticle(m_9236_(),
                    new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO),  0.50f, 30, 0.80f),
                    pos.f_82479_,
                    pos.f_82480_ ,
                    pos.f_82481_,
                    1,
                    (f_19796_.m_188500_() - 0.5) * 0.3,
                    (f_19796_.m_188500_() - 0.5) * 0.3,
                    (f_19796_.m_188500_() - 0.5) * 0.3,
                    0.10
                );
            }
        }
        // The parent is called on every path, after any effects.
        super.onRemovedFromWorld();
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // The loaded duration lasts only until the next m_8119_ pass, which reassigns it.
        damage = compound.m_128457_("damage");
        duration = compound.m_128451_("duration");
        // Runtime entity ids are not stable across loads, so a new target is picked.
        idTarget = -1;
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // The damage and duration keys match those m_7378_ reads back.
        compound.m_128350_("damage", damage);
        compound.m_128405_("duration", duration);
        compound.m_128405_("idTarget", idTarget);
    }

    @Nonnull
    @Override
    public net.minecraft.network.protocol.Packet<ClientGamePacketListener> m_5654_() {
        // NetworkHooks.getEntitySpawningPacket restituisce lo spawn packet per entity
        // Il client usa questo packet per ricreare l'entity lato client
        return net.minecraftforge.network.NetworkHooks.getEntitySpawningPacket(this);
    }


    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIdTarget() {
        return idTarget;
    }

    /**
     * Setting -1 makes the next m_8119_ pass search again. Any other id is used as is, and the
     * search is skipped.
     */
    public void setIdTarget(int idTarget) {
        this.idTarget = idTarget;
    }

    public void setContext(DamageContext context) {
        this.context = context;
    }

    public static class Render extends EntityRenderer<BarrageSpearEntity> {

        public Render(EntityRendererProvider.Context renderManager) {
            super(renderManager);
        }

        @Override
        public void m_7392_(BarrageSpearEntity entityIn, float entityYaw, float partialTicks, PoseStack poseStackIn, MultiBufferSource bufferIn, int packedLightIn) {

            // The geometry is fetched by location on every render call.
            GeometryData model = GeometryStorage.getGeometry(new ResourceLocation("etheria", "geometry/icy_spear"));
            
            poseStackIn.m_85837_(0, -0.2, 0);

            // Calcola la direzione del movimento
            double motionX = entityIn.m_20184_().m_7096_();
            double motionY = entityIn.m_20184_().m_7098_();
            double motionZ = entityIn.m_20184_().m_7094_();

            // Angolo di rotazione attorno all'asse Y (rotazione orizzontale)
            double horizontalVelocity = Math.sqrt(motionX * motionX + motionZ * motionZ);
            // The horizontal heading comes from atan2(x, z). For example, motion (1, 0, 0) gives
            // 90°, and the added 180 makes a 270° turn on the first axis.
            double angleXZ = Math.atan2(motionX, motionZ);

            // Angolo di rotazione attorno all'asse X (inclinazione verticale)
            double angleY = Math.atan2(motionY, horizontalVelocity);

            // Applica le rotazioni
            poseStackIn.m_252781_(com.mojang.math.Axis.f_252436_.m_252977_((float) Math.toDegrees(angleXZ) + 180));
            poseStackIn.m_252781_(com.mojang.math.Axis.f_252529_.m_252977_((float) Math.toDegrees(angleY)));

            // Renders with the fixed value 15728880 in place of packedLightIn, and uses the
            // texture from m_5478_.
            model.renderModel(poseStackIn, bufferIn.m_6299_(RenderType.m_110452_(m_5478_(entityIn))), 15728880,OverlayTexture.f_118083_);
        }

        @Override
        public ResourceLocation m_5478_(@NotNull BarrageSpearEntity entity) {
            return new  ResourceLocation("etheria", "textures/entity/isy_spear.png");
        }


    }

}
