/*
 * Applies elemental artifact set bonuses to players who wear enough pieces of a set. Forge events
 * drive most of it, through the hurt, damage, heal, fall and tick handlers. Three hooks are called
 * directly by other game code: onElementalReaction, onAeroSpellCast and onHydroSpellHit. Cooldowns
 * and counters live in the player's EtheriaCapability and are compared against the world's game
 * time in ticks, except two values. Those are the Cryo shatter cooldown and the fragility expiry,
 * which are stored in the victim's persistent NBT data. Each bonus changes the event amount or
 * nearby entities, then plays particles and a sound at the affected spot.
 */
package it.callefen.etheria.artifacts;

import it.callefen.ethecore.systems.particles.data.GlowSmokeParticleData;
import it.callefen.etheria.artifacts.data.ArtifactSet;
import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.EntityUtils;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.ParticleUtils;

import java.awt.Color;
import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ArtifactSetHandler {

    /**
     * Name of the movement speed modifier that the Aero 2 bonus adds and removes, so the same
     * modifier is replaced rather than stacked.
     */
    private static final String AERO_SPEED_MOD_ID = "etheria$set$aero_speed";
    /**
     * Key in the victim's persistent data holding the game tick until which fragility stays
     * active; it is written by the Cryo 4 shatter and read by onFragilityDamage.
     */
    private static final String FRAGILITY_TAG = "etheria$fragility_expire";
    /**
     * Prefix for a per-player cooldown key on the victim; the attacker's UUID is appended, so each
     * player has a separate shatter cooldown on each victim.
     */
    private static final String SHATTER_CD_TAG = "etheria$shatter_cd_";

    // =================================================================
    // 🔥 HOOK ESTERNO PER LE REAZIONI
    // =================================================================
    public static void onElementalReaction(Player player, LivingEntity target, float catalystDamage) {
        // Without a capability there is no set data, so no bonus applies.
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        if (cap == null) return;

        // --- PYRO 4: SUPERNOVA ---
        if (cap.hasSetBonus(ArtifactSet.PYRO, 4)) {
            // The cooldown return below leaves the whole method, so while the cooldown runs a
            // reaction has no set effect at all.
            long gameTime = player.m_9236_().m_46467_();
            if (gameTime - cap.getLastPyroSupernovaTime() < 80L) return; // 4 secondi ICD
            cap.setLastPyroSupernovaTime(gameTime);

            // The supernova deals 40% of the reaction's catalyst damage, e.g. a 20 damage reaction
            // hits every enemy in range for 8.
            float explosionDamage = catalystDamage * 0.4f;
            // The box is the target's bounding box grown by 3.5 blocks on every side; the filter
            // does not exclude the target, so the target is hit again too.
            AABB area = target.m_20191_().m_82400_(3.5D);
            // Keeps only entities that are alive and not allied with the player, and never the
            // player itself.
            List<LivingEntity> enemies = target.m_9236_().m_6443_(LivingEntity.class, area,
                    e -> e != player && e.m_6084_() && !e.m_7307_(player));

            for (LivingEntity enemy : enemies) {
                // Damage is attributed to the player as a player attack, then each enemy is set on
                // fire for 3 seconds.
                enemy.m_6469_(player.m_269291_().m_269075_(player), explosionDamage);
                enemy.m_20254_(3);
            }

            // Each supernova also adds 5 ether to the vessel chosen by findEtherVesselMax.
            EtherUtils.addEther(EtherUtils.findEtherVesselMax(player), 5);

            // --- PARTICELLE ELIPSOIDI SUPERNOVA ---
            Vec3 targetPos = target.m_20182_();
            ParticleUtils.drawAnimatedCyl(player.m_9236_(), targetPos, 0, 3.5, 20, 32, new Color(255, 75, 10));
            ParticleUtils.createParticle(player.m_9236_(),
                    new GlowingParticleData(new Color(255, 180, 40), 0.45f, 20, 0.02f),
                    targetPos.m_82520_(0, 0.3, 0), 40, 1.2, 0.3, 1.2, 0.08);
            ParticleUtils.createParticle(player.m_9236_(),
                    new GlowSmokeParticleData(new Color(180, 40, 10).getRGB(), 0.6f, 25, 0.02f, 2.5f, false, true, false),
                    targetPos.m_82520_(0, 0.2, 0), 15, 1.0, 0.3, 1.0, 0.05);

            // The sound is played only on the server side, where the world is a ServerLevel.
            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, target.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        }
    }

    // =================================================================
    // 🧊 CRYO SET (2 & 4)
    // =================================================================

    @SubscribeEvent
    public static void onCryoHurt(LivingHurtEvent event) {
        // Only hits whose source entity is a player qualify; the attacking player's capability
        // decides the bonuses.
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        LivingEntity victim = event.getEntity();
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        EntityCapability capability = CapabilityRegistry.getEntityCap(victim);

        if (cap == null) return;

        long gameTime = player.m_9236_().m_46467_();

        // The victim counts as chilled if it has frozen ticks, the slowness effect, or the Cryo
        // element in its entity capability; both Cryo bonuses require this.
        boolean hasCryoStatus = victim.m_146888_() > 0 || victim.m_21023_(MobEffects.f_19597_) || capability.hasElement(Element.CRYO);

        // --- CRYO 2: SPLINTER STRIKE ---
        if (cap.hasSetBonus(ArtifactSet.CRYO, 2) && hasCryoStatus) {
            // The world's random float lies in [0, 1), so the crit fires on roughly one hit in
            // ten.
            if (player.m_9236_().f_46441_.m_188501_() < 0.10f) { // 10% Crit Chance
                // The crit runs before the Cryo 4 flat bonus, so a 10 damage hit that crits and
                // shatters becomes 10 × 1.5 + 6 = 21.
                event.setAmount(event.getAmount() * 1.5f);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0f, 1.2f);
            }
        }

        // --- CRYO 4: FRAGILITÀ & SHATTER AOE ---
        if (cap.hasSetBonus(ArtifactSet.CRYO, 4) && hasCryoStatus) {
            String cdKey = SHATTER_CD_TAG + player.m_20148_().toString();
            // An absent key reads as 0, so the first shatter on a victim is never blocked by the
            // cooldown.
            long lastShatter = victim.getPersistentData().m_128454_(cdKey);

            if (gameTime - lastShatter >= 120L) { // 6 secondi ICD
                // The cooldown is stamped before the effects, so a second hit in the same tick
                // cannot shatter again.
                victim.getPersistentData().m_128356_(cdKey, gameTime);

                event.setAmount(event.getAmount() + 6.0f); // Aggiungi danno flat!
                // Fragility lasts 80 ticks from now. onFragilityDamage runs at HIGH priority,
                // before this handler, so the +15% first applies to the next hit and not to the
                // one that triggered it.
                victim.getPersistentData().m_128356_(FRAGILITY_TAG, gameTime + 80L); // Attiva Frantumazione

                // Every living non-allied entity within 4 blocks of the victim, the victim
                // included, gets slowness with amplifier 1 for 60 ticks.
                AABB aabb = victim.m_20191_().m_82400_(4.0D);
                List<LivingEntity> nearby = victim.m_9236_().m_6443_(LivingEntity.class, aabb, e -> e != player && e.m_6084_() && !e.m_7307_(player));
                for (LivingEntity e : nearby) {
                    // Rallenta i mob vicini
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
                }

                // --- PARTICELLE DEFINITIVE DELLA FRANTUMAZIONE CRYO ---
                Vec3 center = victim.m_20182_().m_82520_(0, victim.m_20206_() * 0.5, 0);

                // 1. Esplosione polverizzata radiale
                ParticleUtils.createParticle(victim.m_9236_(),
                        new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_41980_)),
                        center, 25, 0.5, 0.5, 0.5, 0.2);
                ParticleUtils.createParticle(victim.m_9236_(),
                        new GlowingParticleData(new Color(180, 235, 255), 0.4f, 15, 0.02f),
                        center, 35, 0.8, 0.5, 0.8, 0.15);

                // 2. Cerchio animato congelante a terra
                ParticleUtils.drawAnimatedCyl(victim.m_9236_(), victim.m_20182_(), 0, 4.0, 15, 24, new Color(140, 220, 255));

                // Sound is server-only, as in the other bonuses.
                if (victim.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_5594_(null, victim.m_20183_(), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2f, 0.8f);
                }
            }
        }
    }

    /**
     * HIGH priority makes the multiplier act before NORMAL-priority handlers such as onCryoHurt
     * change the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFragilityDamage(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Fragility applies to damage from any source, not only from the player who shattered the
        // victim.
        if (victim.getPersistentData().m_128441_(FRAGILITY_TAG)) {
            long expireTime = victim.getPersistentData().m_128454_(FRAGILITY_TAG);
            // The check is inclusive, so a hit landing exactly on the expiry tick still gets the
            // bonus.
            if (victim.m_9236_().m_46467_() <= expireTime) {
                event.setAmount(event.getAmount() * 1.15f); // +15% Danno da Frantumazione
            } else {
                // Once expired, the tag is removed on the next hurt event so later hits skip the
                // lookup.
                victim.getPersistentData().m_128473_(FRAGILITY_TAG);
            }
        }
    }

    // =================================================================
    // 🌪️ AERO SET (2 & 4)
    // =================================================================

    @SubscribeEvent
    public static void onAeroFall(LivingFallEvent event) {
        // Only player falls are affected; with the Aero 4 bonus the fall event is cancelled, so no
        // fall damage is taken.
        if (!(event.getEntity() instanceof Player player)) return;
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        if (cap != null && cap.hasSetBonus(ArtifactSet.AERO, 4)) {
            event.setCanceled(true);
        }
    }

    /**
     * Runs every tick for every living entity, so non-players are rejected first.
     */
    @SubscribeEvent
    public static void onAeroPlayerTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        if (cap == null) return;
        // --- AERO 2: SPEED ---
        if (cap.hasSetBonus(ArtifactSet.AERO, 2)) {
            // With Aero 2 the modifier is reapplied every tick; MULTIPLY_BASE with 0.1 adds 10% of
            // the base movement speed.
            EntityUtils.resetAttribute(player, Attributes.f_22279_, AERO_SPEED_MOD_ID, 0.1F, AttributeModifier.Operation.MULTIPLY_BASE);
        } else if (player.f_19797_ % 40 == 0) { // Controllo ogni 2 sec
            // Without the bonus, removal runs only on ticks where the tick count is a multiple of
            // 40, so the speed can last up to 39 ticks after the set is lost.
            EntityUtils.removeAttribute(player, Attributes.f_22279_, AERO_SPEED_MOD_ID);
        }
    }

    /**
     * Counts spell casts toward a wind burst; only players with Aero 4 accumulate charges.
     */
    public static void onAeroSpellCast(Player player) {
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        if (cap != null && cap.hasSetBonus(ArtifactSet.AERO, 4)) {
            // The count goes 0 → 1 → 2 on the first two casts; the third cast reaches 3, resets to
            // 0 and fires the burst.
            int charges = cap.getAeroWindCharges() + 1;
            if (charges >= 3) {
                cap.setAeroWindCharges(0);
                AABB area = player.m_20191_().m_82400_(5.0D);
                List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class, area, e -> e != player && e.m_6084_() && !e.m_7307_(player));
                for (LivingEntity target : targets) {
                    // The push points from the player to the target, is normalised, scaled to 1.6
                    // and raised by 0.4; it replaces the target's velocity instead of adding to
                    // it.
                    Vec3 push = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(1.6D).m_82520_(0, 0.4D, 0);
                    target.m_20256_(push);
                    // Marking the entity as hurt makes the server send the new velocity to
                    // clients.
                    target.f_19864_ = true;
                }

                // --- PARTICELLE VENTO SPIRALE (onAeroSpellCast) ---
                ParticleUtils.createSwirlParticleEffect(player.m_9236_(),
                        new GlowingParticleData(new Color(180, 255, 230), 0.35f, 20, 0.05f),
                        player.m_20182_(), 4.5, 2.0, 50, 0.35f, 0.15f);
                ParticleUtils.drawAnimatedCyl(player.m_9236_(), player.m_20182_(), 0, 5.0, 20, 32, new Color(170, 250, 220));
                ParticleUtils.createParticle(player.m_9236_(),
                        new GlowSmokeParticleData(new Color(200, 255, 240).getRGB(), 0.7f, 25, 0.02f, 2.5f, false, true, false),
                        player.m_20182_().m_82520_(0, 0.3, 0), 20, 1.5, 0.4, 1.5, 0.1);

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8f, 1.5f);
                }
            } else {
                // Below three charges the count is only stored and no effect happens.
                cap.setAeroWindCharges(charges);
            }
        }
    }

    // =================================================================
    // 💧 HYDRO SET (4)
    // =================================================================
    public static void onHydroSpellHit(Player player, Vec3 hitPos) {
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        if (cap != null && cap.hasSetBonus(ArtifactSet.HYDRO, 4)) {
            // The ring has a 240 tick cooldown; a hit during it does nothing.
            long gameTime = player.m_9236_().m_46467_();
            if (gameTime - cap.getLastHydroRingTime() < 240L) return; // 12s cd
            cap.setLastHydroRingTime(gameTime);

            // The ring covers 4 blocks on each horizontal side of the hit point, from 1 block
            // below to 2 blocks above.
            AABB ringBox = new AABB(hitPos.f_82479_ - 4, hitPos.f_82480_ - 1, hitPos.f_82481_ - 4, hitPos.f_82479_ + 4, hitPos.f_82480_ + 2, hitPos.f_82481_ + 4);

            // Healing has its own timestamp, checked separately from the ring cooldown, and
            // restores 2 health to each living player in the box who is the caster or allied with
            // the caster.
            if (gameTime - cap.getLastHydroHealTime() >= 30L) { // 1.5s heal tick CD
                cap.setLastHydroHealTime(gameTime);
                List<Player> allies = player.m_9236_().m_6443_(Player.class, ringBox, p -> p.m_6084_() && (p == player || p.m_7307_(player)));
                for (Player ally : allies) ally.m_5634_(2.0f);
            }

            // Enemies in the same box are extinguished and get 60 frozen ticks, which also makes
            // them count as chilled for the Cryo set.
            List<LivingEntity> enemies = player.m_9236_().m_6443_(LivingEntity.class, ringBox, e -> e != player && e.m_6084_() && !e.m_7307_(player));
            for (LivingEntity enemy : enemies) {
                enemy.m_20095_();
                enemy.m_146917_(60);
            }

            // --- PARTICELLE CERCHIO ACQUA (onHydroSpellHit) ---
            ParticleUtils.drawAnimatedCyl(player.m_9236_(), hitPos, 0, 4.0, 30, 32, new Color(30, 140, 240));
            ParticleUtils.createInwardParticleCircle(player.m_9236_(),
                    new GlowingParticleData(new Color(180, 235, 255), 0.3f, 15, 0.02f),
                    hitPos, 4.0, 30, 0.08f);
            ParticleUtils.createParticle(player.m_9236_(),
                    new GlowSmokeParticleData(new Color(80, 170, 255).getRGB(), 0.5f, 25, 0.02f, 2.2f, false, true, false),
                    hitPos, 20, 1.8, 0.2, 1.8, 0.03);
            ParticleUtils.createParticle(player.m_9236_(), ParticleTypes.f_123769_, hitPos, 40, 1.5, 0.2, 1.5, 0.1);

            if (player.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12277_, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    // =================================================================
    // ⏳ PARADOX SET (2 & 4)
    // =================================================================

    @SubscribeEvent
    public static void onParadoxHeal(LivingHealEvent event) {
        // Paradox 2 cuts every heal the player receives by 15%, e.g. 4 becomes 3.4, including
        // Hydro ring heals.
        if (!(event.getEntity() instanceof Player player)) return;
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        if (cap != null && cap.hasSetBonus(ArtifactSet.PARADOX, 2)) {
            // 15% Anti-Heal
            event.setAmount(event.getAmount() * 0.85f);
        }
    }

    /**
     * LOWEST priority lets the other hurt handlers finish changing the damage first; this handler
     * does not change the amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onParadoxCombat(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        LivingEntity victim = event.getEntity();
        EtheriaCapability cap = CapabilityRegistry.getCap(player);
        // Only the attacker's Paradox 4 bonus matters here, and the victim's capability is not
        // read.
        if (cap != null && cap.hasSetBonus(ArtifactSet.PARADOX, 4)) {
            long gameTime = player.m_9236_().m_46467_();

            // Hit critico a mezz'aria
            if (player.f_19789_ > 0 && !player.m_20096_() && !player.m_6147_()) {
                // The cooldown return is inside the mid-air branch, so grounded hits never touch
                // the black hole timestamp.
                if (gameTime - cap.getLastParadoxBlackHoleTime() < 200L) return; // 10s cd
                cap.setLastParadoxBlackHoleTime(gameTime);

                Vec3 center = victim.m_20182_();
                AABB pullBox = victim.m_20191_().m_82400_(6.0);
                // The pull box is the victim's bounding box grown by 6 blocks, and the victim
                // itself is included.
                List<LivingEntity> mobs = victim.m_9236_().m_6443_(LivingEntity.class, pullBox, e -> e != player && e.m_6084_() && !e.m_7307_(player));

                for (LivingEntity mob : mobs) {
                    // The pull has a fixed length of 0.4 toward the victim's position and is added
                    // to each mob's current velocity, unlike the Aero push which replaces it.
                    Vec3 pull = center.m_82546_(mob.m_20182_()).m_82541_().m_82490_(0.4);
                    mob.m_20256_(mob.m_20184_().m_82549_(pull));
                    // Marking as hurt syncs the changed velocity to clients.
                    mob.f_19864_ = true;
                }

                // --- PARTICELLE BUCO NERO DEFINITIVO (Solo interazione e Spirale) ---
                ParticleUtils.drawParticlesToCenter(new GlowingParticleData(new Color(110, 30, 175), 0.4f, 20, 0.02f),
                        player.m_9236_(), center, 45, 5.0f, 0.35f, 0.20f);

                ParticleUtils.drawParticlesToCenterWithSpiral(new GlowingParticleData(new Color(35, 10, 55), 0.5f, 25, 0.02f),
                        player.m_9236_(), center, center.f_82480_ + 0.3, 35, 4.0f, 0.25f, 0.1f);

                ParticleUtils.createParticle(player.m_9236_(),
                        new GlowSmokeParticleData(new Color(40, 10, 65).getRGB(), 0.65f, 30, 0.01f, 3.0f, false, true, false),
                        center.f_82479_, center.f_82480_ + 0.3, center.f_82481_, 20, 0.6, 0.6, 0.6, 0.02);

                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_5594_(null, victim.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 0.5f);
                }
            }
        }
    }

    /**
     * HIGHEST priority runs this before other damage handlers, so a saved death is decided on the
     * raw amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCheatDeath(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Only damage at least equal to current health triggers it, e.g. 8 damage at 8 health
        // qualifies and 7.9 does not.
        if (event.getAmount() >= player.m_21223_()) { // Stava per morire
            EtheriaCapability cap = CapabilityRegistry.getCap(player);
            if (cap == null || !cap.hasSetBonus(ArtifactSet.PARADOX, 4)) return;

            long gameTime = player.m_9236_().m_46467_();
            long tenMinutesTicks = 12000L; // 10 min = 12000 tick

            // The first save is available once the game time is at least 12000 ticks past the
            // stored timestamp.
            if (gameTime - cap.getLastCheatDeathTime() >= tenMinutesTicks) {
                cap.setLastCheatDeathTime(gameTime);
                // Cancelling the event stops the damage from being applied, and health is then set
                // to 1.
                event.setCanceled(true);

                player.m_21153_(1.0f); // Impedisce la morte
                // Grants a short, high-level effect without ambient particles or icon, plus a
                // longer second effect at amplifier 2.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 2));

                // The enigma meter gains 90 and is capped at 100, e.g. 30 becomes 100 rather than
                // 120.
                player.getPersistentData().m_128350_("etheria$enigma_meter", Math.min(100f, player.getPersistentData().m_128457_("etheria$enigma_meter") + 90f));

                // --- PARTICELLE IMMOLAZIONE DEL DESTINO (Cheat Death) ---
                ParticleUtils.createSwirlParticleEffect(player.m_9236_(),
                        new GlowingParticleData(new Color(175, 50, 245), 0.45f, 35, 0.05f),
                        player.m_20182_(), 2.2, 2.5, 60, 0.45f, 0.2f);
                ParticleUtils.drawAnimatedCyl(player.m_9236_(), player.m_20182_(), 0, 2.2, 40, 32, new Color(230, 180, 255));
                ParticleUtils.createParticle(player.m_9236_(), new GlowingParticleData(new Color(255, 215, 0), 0.55f, 30, 0.04f),
                        player.m_20182_().m_82520_(0, 1.0, 0), 50, 0.8, 1.0, 0.8, 0.15);
                ParticleUtils.createParticle(player.m_9236_(), new GlowSmokeParticleData(new Color(60, 15, 95).getRGB(), 0.8f, 40, 0.02f, 3.0f, false, true, false),
                        player.m_20182_().m_82520_(0, 0.5, 0), 25, 1.0, 0.8, 1.0, 0.05);

                // The sound is played on the server only, while the particle calls above are made
                // on either side.
                if (player.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0f, 0.8f);
                }
            }
        }
    }
}
