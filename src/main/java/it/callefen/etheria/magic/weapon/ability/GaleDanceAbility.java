/*
 * Runs a timed aura that a weapon hit can switch on. On a server-side attack that is off cooldown
 * and passes a 65% roll, onAttack writes a countdown of 200 into the stack's tag and starts the
 * cooldown. While the weapon is the selected item, onTick counts that value down once per tick and
 * draws a particle cloud over every living, non-allied entity within 4 blocks. Every 30th tick it
 * also strikes each of those entities with a particle bolt, a sound and damage worth 6% of the
 * weapon's base damage. The tag value is the only state that the two methods share.
 */
package it.callefen.etheria.magic.weapon.ability;

import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.weapon.WeaponAbility;
import it.callefen.etheria.magic.weapon.WeaponItem;
import it.callefen.etheria.magic.weapon.base.AttributeEffectBuilder;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class GaleDanceAbility extends WeaponAbility {
    /**
     * Tag key for the remaining active ticks; onAttack sets it and onTick lowers it, and a missing
     * key reads as 0, which means inactive.
     */
    private static final String ACTIVE_TICKS_KEY = "GaleDance_ActiveTicks";

    /**
     * The random float in [0, 1) is compared with <=, so a hit activates the ability about 65% of
     * the time.
     */
    private static final float CHANCE = 0.65f;
    private static final float COOLDOWN = 30.0f;
    private static final int DURATION_TICKS = 200; // 10 secondi
    private static final float DAMAGE_PERCENT = 0.06f; // 6% danno base all'arma
    private static final double RADIUS = 4.0; // Raggio di effetto nuvole

    @Override
    public String getId() {
        return "gale_dance";
    }

    @Override
    public void onAttack(ItemStack stack, LivingEntity target, LivingEntity attacker, int starLevel, AttributeEffectBuilder stats) {
        // Client-side calls return at once, so the tag and the cooldown change only on the server.
        if (attacker.m_9236_().f_46443_) return;

        // Attivazione
        if (!isOnCooldown(stack, attacker, COOLDOWN)) {
            // Activation overwrites any remaining count with 200, so a new trigger resets the
            // duration instead of adding to it.
            if (attacker.m_217043_().m_188501_() <= CHANCE) {
                // Attiva la "modalità ballo"
                stack.m_41784_().m_128405_(ACTIVE_TICKS_KEY, DURATION_TICKS);
                setCooldown(stack, attacker);
            }
        }
    }

    private static final Color STRIKE_COLOR = new Color(0xCD, 0xF6, 0xFF);
    private static final Color CLOUD_PARTICLE_COLOR = new Color(200, 200, 220);

    @Override
    public void onTick(ItemStack stack, LivingEntity player, boolean isSelected, boolean isOffHand) {
        // The countdown sits before the decrement, so it pauses whenever the weapon is not the
        // selected item.
        if (!isSelected || player.m_9236_().f_46443_) return;

        CompoundTag tag = stack.m_41784_();
        int activeTicks = tag.m_128451_(ACTIVE_TICKS_KEY);
        if (activeTicks <= 0) return;

        // Gestione tempo
        activeTicks--;
        // The value is decremented before the strike check. Starting from 200, strikes land at
        // 180, 150, 120, 90, 60, 30 and 0, which is seven strikes, and the tick after 0 returns
        // early.
        tag.m_128405_(ACTIVE_TICKS_KEY, activeTicks);

        // Identifica i nemici nell'area (esclusi gli alleati)
        AABB area = player.m_20191_().m_82400_(RADIUS);
        // The filter keeps living entities other than the holder that the allied check does not
        // match; the box is the holder's bounding box grown by 4 in every direction.
        List<LivingEntity> enemies = player.m_9236_().m_6443_(LivingEntity.class, area,
                e -> e != player && e.m_6084_() && !e.m_7307_(player)
        );

        for (LivingEntity target : enemies) {
            // 1. Crea la nuvola temporalesca sopra il mob
            renderStormCloud(target);

            // 2. Ogni 30 tick (circa ogni 1.5 secondi) scocca il fulmine
            if (activeTicks % 30 == 0) {
                Level level = player.m_9236_();

                // Calcolo danno
                float baseDamage = (stack.m_41720_() instanceof WeaponItem wi) ? wi.getBaseDamage() : 2.0f;
                float damageToDeal = baseDamage * DAMAGE_PERCENT;

                // Visual: Fulmine stilizzato
                Vec3 startPos = target.m_20182_().m_82520_(0, target.m_20206_() + 1.0f, 0);
                Vec3 endPos = target.m_20182_().m_82520_(0, target.m_20206_() / 2f, 0);

                // Disegna una linea di particelle bianche (simula il fulmine)
                ParticleUtils.drawParticleLine(new GlowingParticleData(STRIKE_COLOR, 0.4f, 10, 0.02f), level, startPos, endPos, 8, 0.5f, 0.2f);

                // Flash di scintille all'impatto
                ParticleUtils.createParticle(level, ParticleTypes.f_175830_, endPos.f_82479_, endPos.f_82480_, endPos.f_82481_, 5, 0.1, 0.1, 0.1, 0.2);

                // Azione: Danno + Suono
                target.m_6469_(player.m_269291_().m_269104_(player, player), damageToDeal);
                level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_12089_, SoundSource.PLAYERS, 0.5f, 2.0f);
            }
        }
    }

    /**
     * Called once per tick for each enemy in range, so the cloud is redrawn continuously while the
     * aura lasts. The box is 1.2 times the target's width on each horizontal side, centred one
     * block above its head, and reaches from 0.1 below that point to 0.3 above it. For an entity
     * 0.6 wide, the box is 0.72 across.
     */
    private void renderStormCloud(LivingEntity target) {
        Level level = target.m_9236_();
        double width = target.m_20205_() * 1.2;
        Vec3 cloudCenter = target.m_20182_().m_82520_(0, target.m_20206_() + 1.0f, 0);

        // Usiamo createAABB per riempire un volume sottile sopra la testa
        AABB cloudBox = new AABB(
                cloudCenter.f_82479_ - width/2, cloudCenter.f_82480_ - 0.1, cloudCenter.f_82481_ - width/2,
                cloudCenter.f_82479_ + width/2, cloudCenter.f_82480_ + 0.3, cloudCenter.f_82481_ + width/2
        );

        ParticleUtils.createAABB(level, ParticleTypes.f_123796_, cloudBox, 2, 0.01);

        // Each tick the extra glowing particle has a 30% chance of appearing.
        if (level.f_46441_.m_188501_() < 0.3f) { // 30% di probabilità ogni tick di brillare
            ParticleUtils.createParticle(level, new GlowingParticleData(CLOUD_PARTICLE_COLOR, 0.3f, 10, 0.01f),
                    cloudCenter.f_82479_, cloudCenter.f_82480_, cloudCenter.f_82481_,
                    1, width/2, 0.1, width/2, 0.02);
        }
    }
}
