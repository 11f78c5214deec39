/*
 * Applies the magic skill effects on the server by keeping short-lived records in static
 * concurrent maps keyed by uuid and reacting to Forge events. Spell code calls recordSpellResolve
 * and recordSpellCost as a cast resolves. The damage handlers accept a resolve record only while
 * it is at most one game tick old, so those calls must come just before the spell's damage lands.
 * Each hit first passes onLivingHurt at lowest priority, which snapshots the amount, then
 * onLivingDamage at highest priority, which restores pierced damage, stores a RecentSpellHit for
 * the victim and runs the on-hit skills; onLivingDeath and onExperienceDrop later read that hit to
 * credit kills and xp. onServerTick evicts stale records and steers tracked projectiles,
 * onPlayerTick expires timed bonuses, logout clears caster-keyed state, and the nested client
 * class scales movement input while a catalyst is in use.
 */
package it.callefen.etheria.integration.esotera;

import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.items.base.IEtherEntryItem;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.spells.entities.SpellEntity;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.utils.EtherUtils;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * runtime logic for the magic-related esotera skills.
 */
@Mod.EventBusSubscriber(modid = "etheria")
public class MagicSkillsHandler {

    /** fixed uuid used to apply and remove the wand impulse attribute modifier cleanly */
    private static final UUID WAND_IMPULSE_UUID = UUID.fromString("9b3e1c4a-5d2f-4e8b-9a1c-7f6e5d4c3b2a");

    /** game tick until which wand impulse stays active for each player */
    private static final Map<UUID, Long> WAND_IMPULSE_END_TICK = new ConcurrentHashMap<>();
    /** game tick until which grimoire focus stays active for each player */
    private static final Map<UUID, Long> GRIMOIRE_FOCUS_END_TICK = new ConcurrentHashMap<>();
    /** consecutive magic kills counter for killing rhythm */
    private static final Map<UUID, Integer> KILLING_RHYTHM_STREAK = new ConcurrentHashMap<>();
    /** game tick until which killing rhythm stays active for each player */
    private static final Map<UUID, Long> KILLING_RHYTHM_END_TICK = new ConcurrentHashMap<>();
    /** ticks counted since the last ether point granted by magic regen */
    private static final Map<UUID, Integer> MAGIC_REGEN_TICKS = new ConcurrentHashMap<>();
    /** casts since the last refund granted by magic hunger, per caster */
    private static final Map<UUID, Integer> MAGIC_HUNGER_COUNT = new ConcurrentHashMap<>();

    /**
     * ether cost last paid by a caster, per spell id; read on kills by magic rebound.
     */
    private static final Map<UUID, Map<String, Integer>> LAST_SPELL_COST = new ConcurrentHashMap<>();

    /**
     * record of a spell that has just resolved for a caster.
     * it carries no target entity: damage events match it by caster uuid (see findResolveCaster).
     */
    private record ActiveResolveInfo(String spellId, Element element,
                                     boolean grimoireProjectile, boolean chargedGrimoireProjectile,
                                     boolean grimoireRebound,
                                     long gameTime) {}

    /**
     * most recent damage hit inflicted on a victim by a magic spell, matched by victim uuid.
     * read at death to attribute the kill for killing rhythm and magic rebound, and consumed at
     * experience drop for magic harvest (xp bonus).
     */
    private record RecentSpellHit(UUID playerUuid, String spellId, long gameTime) {}

    /** most recent active spell per caster, recorded at resolve time */
    private static final Map<UUID, ActiveResolveInfo> ACTIVE_SPELL_RESOLVE = new ConcurrentHashMap<>();

    /** recent victim uuid -> magic hit, used for kill attribution and xp bonus */
    private static final Map<UUID, RecentSpellHit> RECENT_SPELL_HIT = new ConcurrentHashMap<>();

    /**
     * snapshot of a damage hit's amount at LivingHurtEvent (lowest priority), keyed by victim.
     * magic pierce compares it against the amount seen at LivingDamageEvent (highest priority)
     * to restore part of what defenses absorbed.
     */
    private record PreDefenseHit(UUID casterUuid, float amount, long gameTime) {}
    /**
     * Entries are short-lived: onServerTick drops those older than one tick, and onLivingDamage
     * removes the victim's entry on every hit, spell or weapon, so a snapshot never carries over
     * to a later hit.
     */
    private static final Map<UUID, PreDefenseHit> PRE_DEFENSE_DAMAGE = new ConcurrentHashMap<>();

    /**
     * entities just launched by air blade's aeromancer modifier, consumed through
     * consumePendingLaunch and evicted after a tick
     */
    private static final Map<UUID, Long> PENDING_LAUNCH = new ConcurrentHashMap<>();

    /** in-flight seeking grimoire projectiles, mapped to their owner uuid */
    private record SeekingEntry(WeakReference<SpellEntity> spellRef, UUID ownerUuid) {}
    /**
     * Keyed by the spell entity's uuid; the weak reference lets a dropped entity be collected, and
     * onServerTick removes the entry once the reference is cleared or its other checks fail.
     */
    private static final Map<UUID, SeekingEntry> SEEKING_PROJECTILES = new ConcurrentHashMap<>();

    /** guard keeping the skill handlers from reacting to grimoire blast's own damage */
    private static final ThreadLocal<Boolean> IN_GRIMOIRE_BLAST = ThreadLocal.withInitial(() -> false);

    /** records the spell a caster has just resolved and how it was cast */
    public static void recordSpellResolve(ServerPlayer player, String spellId, Element element,
                                          boolean grimoireProjectile, boolean chargedGrimoireProjectile,
                                          boolean grimoireRebound) {
        // Only the latest resolve per caster is kept, so a second spell resolving in the same tick
        // replaces the first and both hits are attributed to the second spellId; the stored game
        // time is what the one-tick freshness checks compare against.
        ACTIVE_SPELL_RESOLVE.put(player.m_20148_(),
                new ActiveResolveInfo(spellId, element, grimoireProjectile, chargedGrimoireProjectile, grimoireRebound, player.m_9236_().m_46467_()));
    }

    /**
     * records the ether cost a caster paid for a spell, read on kills by magic rebound
     */
    public static void recordSpellCost(ServerPlayer player, String spellId, int cost) {
        // The inner map is created on first use per caster and holds one cost per spell id,
        // overwritten by each new cast; onLivingDeath looks it up by the killing hit's spell id
        // and treats a missing entry as cost 0, which grants no refund.
        LAST_SPELL_COST.computeIfAbsent(player.m_20148_(), k -> new ConcurrentHashMap<>()).put(spellId, cost);
    }

    /**
     * advances the magic hunger counter; every 10th cast restores ether to a random non-full vessel
     */
    public static void onSpellCastForHunger(ServerPlayer player) {
        // While the skill is inactive the counter is not advanced, so those casts do not count
        // toward the next refund.
        if (!SkillsUtils.isSkillActive(player, "magic_hunger")) return;
        // merge starts the count at 1 and adds 1 per cast; on the 10th cast it reaches 10 and is
        // reset to 0 before any vessel is searched, so a 10th cast with no eligible vessel still
        // uses up the refund.
        int count = MAGIC_HUNGER_COUNT.merge(player.m_20148_(), 1, Integer::sum);
        if (count < 10) return;
        MAGIC_HUNGER_COUNT.put(player.m_20148_(), 0);
        List<ItemStack> vessels = new ArrayList<>();
        // Scans every inventory slot and keeps only non-empty stacks whose item is an
        // IEtherEntryItem with ether below its maximum, so a full vessel is never picked.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_41720_() instanceof IEtherEntryItem && EtherUtils.getEther(stack) < EtherUtils.getMaxEther(stack))
                vessels.add(stack);
        }
        if (vessels.isEmpty()) return;
        // Picks one candidate at random from the list.
        ItemStack chosen = vessels.get(player.m_217043_().m_188503_(vessels.size()));
        float percent = SkillsUtils.getAnInt(player, "magic_hunger");
        if (percent > 0) {
            // The restore is a percent of the chosen vessel's maximum, at least 1: max 200 at 5
            // percent gives 10, while max 10 at 3 percent rounds 0.3 to 0 and is raised to 1.
            int restore = Math.max(1, Math.round(EtherUtils.getMaxEther(chosen) * (percent / 100f)));
            EtherUtils.addEther(chosen, restore);
        }
    }

    /* impulso mistico */

    /**
     * applies a movement speed boost for 160 ticks; re-applying replaces the previous boost.
     */
    public static void applyWandImpulse(ServerPlayer player) {
        if (!SkillsUtils.isSkillActive(player, "wand_impulse")) return;
        float percent = SkillsUtils.getAnInt(player, "wand_impulse");
        if (percent <= 0) return;
        AttributeInstance attr = player.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        // Removing any modifier with this fixed uuid before adding keeps one copy on the
        // attribute, so a new cast resets the boost to the current percent instead of stacking.
        attr.m_22120_(WAND_IMPULSE_UUID);
        // MULTIPLY_TOTAL with percent / 100 scales the final value: a skill value of 20 gives 0.2,
        // that is speed times 1.2.
        attr.m_22118_(new AttributeModifier(WAND_IMPULSE_UUID,
                "etheria_wand_impulse", percent / 100.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
        // onPlayerTick removes the modifier once the game time reaches this end tick, 160 ticks
        // after the latest cast.
        WAND_IMPULSE_END_TICK.put(player.m_20148_(), player.m_9236_().m_46467_() + 160L);
    }

    /* concentrazione grimorio */

    /**
     * arms the grimoire focus bonus for 160 ticks.
     */
    public static void applyGrimoireFocus(ServerPlayer player) {
        if (!SkillsUtils.isSkillActive(player, "grimoire_focus")) return;
        // Only the end tick is stored; the percent is read fresh in getGrimoireFocusBonus, so a
        // change to the skill value applies to an already running focus.
        GRIMOIRE_FOCUS_END_TICK.put(player.m_20148_(), player.m_9236_().m_46467_() + 160L);
    }

    /** returns the grimoire focus bonus percent if still active, 0 otherwise */
    public static float getGrimoireFocusBonus(Player player) {
        Long endTick = GRIMOIRE_FOCUS_END_TICK.get(player.m_20148_());
        // The end tick itself still counts as active, since only a strictly greater time ends it,
        // matching the expiry test in onPlayerTick.
        if (endTick == null || player.m_9236_().m_46467_() > endTick) return 0;
        // Re-checks the skill so an armed window gives nothing if the skill has been turned off
        // meanwhile.
        if (!SkillsUtils.isSkillActive(player, "grimoire_focus")) return 0;
        return SkillsUtils.getAnInt(player, "grimoire_focus");
    }

    /* ritmo da uccisione */

    /** returns the killing rhythm bonus percent if currently active, 0 otherwise */
    public static float getKillingRhythmBonus(Player player) {
        Long endTick = KILLING_RHYTHM_END_TICK.get(player.m_20148_());
        // Active up to and including the end tick that onLivingDeath sets 200 ticks after every
        // third consecutive spell kill.
        if (endTick == null || player.m_9236_().m_46467_() > endTick) return 0;
        if (!SkillsUtils.isSkillActive(player, "killing_rhythm")) return 0;
        return SkillsUtils.getAnInt(player, "killing_rhythm");
    }

    /** registers a grimoire projectile for seeking tracking (server side only) */
    public static void trackSeekingProjectile(SpellEntity spell, Player owner) {
        if (spell == null || owner == null) return;
        // The skill is checked only here at registration, so a projectile keeps seeking even if
        // the owner's skill turns off later.
        if (spell.m_9236_().m_5776_()) return;
        if (!SkillsUtils.isSkillActive(owner, "seeking_projectile")) return;
        // Keyed by the spell's uuid, so registering the same spell twice just replaces its entry.
        SEEKING_PROJECTILES.put(spell.m_20148_(), new SeekingEntry(new WeakReference<>(spell), owner.m_20148_()));
    }

    /** returns whether the target was just launched by aeromancer, clearing the mark */
    public static boolean consumePendingLaunch(LivingEntity target) {
        // Removal makes the mark single-use: the first caller sees true, later callers false, and
        // an unconsumed mark is evicted by onServerTick after one tick.
        return PENDING_LAUNCH.remove(target.m_20148_()) != null;
    }

    /** expires the timed skill bonuses and ticks magic regen */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase, so each counter advances once per player tick, and skips
        // levels where m_5776_() is true.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        Player player = event.player;
        long now = player.m_9236_().m_46467_();

        Long impulseEnd = WAND_IMPULSE_END_TICK.get(player.m_20148_());
        // Uses >= so the modifier is removed on the end tick itself, 160 ticks after
        // applyWandImpulse.
        if (impulseEnd != null && now >= impulseEnd) {
            WAND_IMPULSE_END_TICK.remove(player.m_20148_());
            AttributeInstance attr = player.m_21051_(Attributes.f_22279_);
            if (attr != null) attr.m_22120_(WAND_IMPULSE_UUID);
        }

        Long focusEnd = GRIMOIRE_FOCUS_END_TICK.get(player.m_20148_());
        // These removals only tidy the maps; the getters already return 0 past the end tick.
        if (focusEnd != null && now > focusEnd) GRIMOIRE_FOCUS_END_TICK.remove(player.m_20148_());

        Long rhythmEnd = KILLING_RHYTHM_END_TICK.get(player.m_20148_());
        if (rhythmEnd != null && now > rhythmEnd) KILLING_RHYTHM_END_TICK.remove(player.m_20148_());

        if (SkillsUtils.isSkillActive(player, "magic_regen")) {
            // The skill value is a period in seconds turned into ticks with a floor of 20: a value
            // of 3 gives 60 ticks, so 1 ether every 3 seconds, and a value of 0 gives 20.
            int intervalTicks = Math.max(20, Math.round(SkillsUtils.getAnInt(player, "magic_regen")) * 20);
            // The counter restarts at 0 each time an interval completes, even when no vessel is
            // found.
            int ticks = MAGIC_REGEN_TICKS.merge(player.m_20148_(), 1, Integer::sum);
            if (ticks >= intervalTicks) {
                MAGIC_REGEN_TICKS.put(player.m_20148_(), 0);
                ItemStack vessel = EtherUtils.findEtherVesselMax(player);
                // Adds a single ether point to the vessel EtherUtils.findEtherVesselMax returns;
                // an empty stack means nothing is granted this interval.
                if (!vessel.m_41619_()) EtherUtils.addEther(vessel, 1);
            }
        } else {
            // Dropping the counter while the skill is off makes the next activation start a full
            // interval from zero.
            MAGIC_REGEN_TICKS.remove(player.m_20148_());
        }
    }

    /** evicts stale records and steers seeking projectiles toward the nearest target ahead of them */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        long now = server.m_129783_().m_46467_();

        // Resolve records, pierce snapshots and launch marks survive while their age is at most
        // one tick, the same window the damage handlers accept.
        ACTIVE_SPELL_RESOLVE.entrySet().removeIf(e -> now - e.getValue().gameTime() > 1);
        PRE_DEFENSE_DAMAGE.entrySet().removeIf(e -> now - e.getValue().gameTime() > 1);
        PENDING_LAUNCH.entrySet().removeIf(e -> now - e.getValue() > 1);

        // Recent hits are swept once every 20 ticks and kept up to 10 ticks, longer than the
        // 2-tick window of onLivingDeath and the 5-tick window of onExperienceDrop, so the sweep
        // never drops a hit those handlers could still use.
        if (now % 20 == 0) {
            RECENT_SPELL_HIT.entrySet().removeIf(e -> now - e.getValue().gameTime() > 10);
        }

        // An explicit iterator lets finished entries be removed during the walk; the map is
        // concurrent, so puts from the damage handlers do not conflict with it.
        Iterator<Map.Entry<UUID, SeekingEntry>> seekingIterator = SEEKING_PROJECTILES.entrySet().iterator();
        while (seekingIterator.hasNext()) {
            SeekingEntry entry = seekingIterator.next().getValue();
            SpellEntity spell = entry.spellRef().get();
            // A cleared weak reference or any failed check ends tracking for good, including
            // f_19797_ above 200 on the spell.
            if (spell == null || !spell.m_6084_() || spell.m_9236_().m_5776_() || spell.f_19797_ > 200) {
                seekingIterator.remove();
                continue;
            }
            // Spells with f_19797_ below 2 are skipped, and near-stationary ones under speed 0.05
            // are left alone rather than given a direction from a tiny velocity.
            if (spell.f_19797_ < 2) continue;
            Vec3 vel = spell.m_20184_();
            double speed = vel.m_82553_();
            if (speed < 0.05) continue;
            Vec3 forward = vel.m_82541_();
            // The owner may be offline; then the m_7307_ check below is skipped but the owner's
            // uuid is still excluded.
            Player owner = server.m_6846_().m_11259_(entry.ownerUuid());

            AABB box = spell.m_20191_().m_82400_(8.0);
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            for (LivingEntity candidate : spell.m_9236_().m_45976_(LivingEntity.class, box)) {
                if (!candidate.m_6084_() || candidate.m_5833_()) continue;
                if (candidate.m_20148_().equals(entry.ownerUuid())) continue;
                if (owner != null && candidate.m_7307_(owner)) continue;
                // The aim point is lifted by half of m_20206_() above the candidate's position;
                // the same point is used when steering below.
                Vec3 toCandidate = candidate.m_20182_().m_82520_(0, candidate.m_20206_() * 0.5, 0)
                        .m_82546_(spell.m_20182_());
                double distSqr = toCandidate.m_82556_();
                // Candidates almost on top of the spell, squared distance under 0.01, are skipped
                // so their direction is not normalised from a near-zero vector.
                if (distSqr < 0.01) continue;
                // Only candidates whose unit direction scores above 0.35 against the travel
                // direction count as ahead; among those, the smallest squared distance wins.
                if (forward.m_82526_(toCandidate.m_82541_()) <= 0.35) continue;
                if (distSqr < bestDist) {
                    bestDist = distSqr;
                    best = candidate;
                }
            }
            if (best != null) {
                Vec3 targetCenter = best.m_20182_().m_82520_(0, best.m_20206_() * 0.5, 0);
                Vec3 desiredDir = targetCenter.m_82546_(spell.m_20182_()).m_82541_();
                // The new heading moves partway, by 0.14, from the current direction toward the
                // target and is renormalised and rescaled to the old speed, so the projectile
                // turns gradually each tick without changing speed.
                Vec3 newDir = forward.m_165921_(desiredDir, 0.14).m_82541_();
                spell.m_20256_(newDir.m_82490_(speed));
                spell.f_19812_ = true;
            }
        }
    }

    /* DANNO */

    /** snapshots the pre-defense damage amount for magic pierce */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        // Hits dealt from inside grimoire blast are not snapshotted, so the nested hits it causes
        // get no pierce.
        if (IN_GRIMOIRE_BLAST.get()) return;

        DamageSource source = event.getSource();
        // Weapon damage is never snapshotted; onLivingDamage also clears any leftover snapshot for
        // such hits.
        if (isNonSpellWeaponDamage(source)) return;

        ServerPlayer caster = findResolveCaster(source, target);
        // Without a fresh resolve record the hit is not treated as a spell hit; self-damage is
        // excluded.
        if (caster == null || caster == target) return;
        if (SkillsUtils.isSkillActive(caster, "magic_pierce")) {
            // As the lowest-priority hurt listener this sees the amount after other hurt handlers
            // changed it but before the armor and resistance reductions that LivingHurtEvent
            // precedes; one snapshot per victim is kept, the latest overwriting.
            PRE_DEFENSE_DAMAGE.put(target.m_20148_(),
                    new PreDefenseHit(caster.m_20148_(), event.getAmount(), target.m_9236_().m_46467_()));
        }
    }

    /**
     * applies magic pierce and the on-hit spell skills (vampiric cast, elemental modifiers,
     * grimoire blast, projectile rebound)
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        DamageSource source = event.getSource();
        if (!isNonSpellWeaponDamage(source)) {
            long now = target.m_9236_().m_46467_();

            // The snapshot is removed as it is read, whether or not it applies, so it serves at
            // most one damage event.
            PreDefenseHit preHit = PRE_DEFENSE_DAMAGE.remove(target.m_20148_());
            // Pierce applies only if the snapshot is at most one tick old and defenses actually
            // lowered the amount.
            if (preHit != null && now - preHit.gameTime() <= 1 && preHit.amount() > event.getAmount()) {
                MinecraftServer server = target.m_9236_().m_7654_();
                if (server != null) {
                    ServerPlayer pierceCaster = server.m_6846_().m_11259_(preHit.casterUuid());
                    if (pierceCaster != null && SkillsUtils.isSkillActive(pierceCaster, "magic_pierce")) {
                        float pierce = SkillsUtils.getAnInt(pierceCaster, "magic_pierce");
                        float absorbed = preHit.amount() - event.getAmount();
                        // Restores a percent of what defenses absorbed: pre-defense 10, now 6 and
                        // pierce 50 give absorbed 4 and a new amount of 6 + 2 = 8; at 100 the full
                        // 10 comes back.
                        event.setAmount(event.getAmount() + absorbed * (pierce / 100f));
                    }
                }
            }

            // The guard check comes after pierce, so blast hits skip the remaining skills; with no
            // snapshot taken for them, pierce does nothing for them either.
            if (IN_GRIMOIRE_BLAST.get()) return;
            ServerPlayer caster = findResolveCaster(source, target);
            if (caster == null || target == caster) return;
            ActiveResolveInfo resolveInfo = ACTIVE_SPELL_RESOLVE.get(caster.m_20148_());
            // findResolveCaster already required a fresh record; reading it here gives the spell
            // id and flags the on-hit skills branch on.
            if (resolveInfo == null || now - resolveInfo.gameTime() > 1) return;
            String spellId = resolveInfo.spellId();
            // Stores the attribution for onLivingDeath and onExperienceDrop; a later spell hit on
            // the same victim overwrites it.
            RECENT_SPELL_HIT.put(target.m_20148_(), new RecentSpellHit(caster.m_20148_(), spellId, now));

            if (SkillsUtils.isSkillActive(caster, "vampiric_cast")) {
                float percent = SkillsUtils.getAnInt(caster, "vampiric_cast");
                // Heals by a share of the amount after pierce: 8 damage at 25 percent heals 2.
                if (percent > 0) caster.m_5634_(event.getAmount() * (percent / 100f));
            }

            // At most one elemental modifier applies per hit since each keys on a distinct spell
            // id.
            if ("fireball".equals(spellId) && SkillsUtils.isSkillActive(caster, "pyromancer")) {
                int seconds = Math.round(SkillsUtils.getAnInt(caster, "pyromancer"));
                // The skill value is passed directly as the seconds argument.
                if (seconds > 0) target.m_20254_(seconds);
            } else if ("icy_spear".equals(spellId) && SkillsUtils.isSkillActive(caster, "cryomancer")) {
                int seconds = Math.round(SkillsUtils.getAnInt(caster, "cryomancer"));
                // The value in seconds becomes seconds * 20 ticks, so 3 gives 60 ticks, with
                // amplifier 1.
                if (seconds > 0) target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, seconds * 20, 1));
            } else if ("air_blade".equals(spellId) && SkillsUtils.isSkillActive(caster, "aeromancer")) {
                float blocks = SkillsUtils.getAnInt(caster, "aeromancer");
                if (blocks > 0) {
                    // Upward speed grows with the square root of the skill value: 4 gives
                    // sqrt(0.84), about 0.92; Math.max keeps a target already rising faster from
                    // being slowed.
                    double vy = Math.sqrt(blocks * 0.21);
                    Vec3 motion = target.m_20184_();
                    double newY = Math.max(motion.f_82480_, vy);
                    target.m_20334_(motion.f_82479_, newY, motion.f_82481_);
                    target.f_19812_ = true;
                    // Marks the launch for consumePendingLaunch; the mark is evicted after one
                    // tick if nobody consumes it.
                    PENDING_LAUNCH.put(target.m_20148_(), now);
                    // A hit player also receives the new velocity in an EntityVelocityPacket,
                    // since a player's own client drives its movement.
                    if (target instanceof ServerPlayer targetPlayer)
                        Networking.sendToClient(targetPlayer, new EntityVelocityPacket(motion.f_82479_, newY, motion.f_82481_));
                }
            }

            // Only charged grimoire projectiles trigger the blast, and the skill value is the
            // radius.
            if (resolveInfo.chargedGrimoireProjectile() && SkillsUtils.isSkillActive(caster, "grimoire_blast")) {
                float blastRadius = SkillsUtils.getAnInt(caster, "grimoire_blast");
                if (blastRadius > 0) {
                    // Falls back to Element.PYRO when the record has no element; rebound uses the
                    // same fallback.
                    Element el = resolveInfo.element() != null ? resolveInfo.element() : Element.PYRO;
                    Color c = ElementsUtils.getColorByElement(el);
                    // Sends 18 particles spaced 20 degrees apart, 2π / 18, each moving outward at
                    // 0.35 from half of m_20206_() above the victim.
                    for (int i = 0; i < 18; i++) {
                        double ang = (i * Math.PI * 2.0) / 18.0;
                        Networking.sendToAll(new ParticleSpawnerPacket(new GlowingParticleData(c, 0.55f, 12, 0),
                                target.m_20185_(), target.m_20186_() + (target.m_20206_() * 0.5), target.m_20189_(),
                                Math.cos(ang) * 0.35, 0.05, Math.sin(ang) * 0.35));
                    }
                    // The predicate excludes the caster and the first victim and also checks
                    // m_20270_ against blastRadius, since the grown box alone reaches further at
                    // its corners.
                    List<LivingEntity> aoeTargets = target.m_9236_().m_6443_(LivingEntity.class,
                            target.m_20191_().m_82400_(blastRadius),
                            e -> e != caster && e != target && !e.m_7307_(caster) && e.m_6084_() && e.m_20270_(target) <= blastRadius);
                    // Setting the guard before the damage calls makes the nested hurt and damage
                    // events they fire skip the skill logic, so blasts cannot chain; finally
                    // resets it even if a damage call throws.
                    IN_GRIMOIRE_BLAST.set(true);
                    try {
                        for (LivingEntity aoeTarget : aoeTargets) {
                            // Each blast victim is recorded as a spell hit before it is damaged,
                            // so blast kills count for killing rhythm, magic rebound and magic
                            // harvest even though the nested events skip attribution.
                            RECENT_SPELL_HIT.put(aoeTarget.m_20148_(), new RecentSpellHit(caster.m_20148_(), spellId, now));
                            // Every blast victim takes the same amount as the first victim after
                            // pierce.
                            aoeTarget.m_6469_(target.m_9236_().m_269111_().m_269104_(caster, caster), event.getAmount());
                        }
                    } finally {
                        IN_GRIMOIRE_BLAST.set(false);
                    }
                }
            }

            // A hit whose resolve record is marked grimoireRebound never rebounds again, which
            // stops endless chains.
            if (resolveInfo.grimoireProjectile() && !resolveInfo.grimoireRebound() && SkillsUtils.isSkillActive(caster, "projectile_rebound")) {
                float chance = SkillsUtils.getAnInt(caster, "projectile_rebound");
                // The draw from m_188501_() is scaled by 100 and compared with the skill value as
                // a percent chance; a value of 0 never succeeds.
                if (caster.m_217043_().m_188501_() * 100f < chance) {
                    LivingEntity nextTarget = null;
                    double minDist = Double.MAX_VALUE;
                    for (LivingEntity candidate : target.m_9236_().m_6443_(LivingEntity.class,
                            target.m_20191_().m_82400_(10.0),
                            e -> e != caster && e != target && !e.m_7307_(caster) && e.m_6084_())) {
                        // The candidate with the smallest m_20280_ to the first victim is chosen,
                        // within the box grown by 10.0.
                        double d = candidate.m_20280_(target);
                        if (d < minDist) { minDist = d; nextTarget = candidate; }
                    }
                    if (nextTarget != null) {
                        Element el = resolveInfo.element() != null ? resolveInfo.element() : Element.PYRO;
                        float dmg = event.getAmount();
                        // The rebound carries the hit's element and its amount after pierce, with
                        // the remaining context values at 0, and is flagged as a grimoire rebound.
                        DamageContext reboundCtx = new DamageContext(caster, el, dmg, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
                        reboundCtx.setGrimoireProjectile(true);
                        reboundCtx.setCastWithGrimoire(true);
                        reboundCtx.setGrimoireRebound(true);
                        Vec3 start = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
                        Vec3 end = nextTarget.m_20182_().m_82520_(0, nextTarget.m_20206_() * 0.5, 0);
                        Vec3 dir = end.m_82546_(start).m_82541_();
                        // Spawns ahead of the first victim's mid-point along the new direction by
                        // 0.6 of m_20205_() plus 0.4, so it starts past that victim toward the
                        // next one.
                        double spawnOffset = (target.m_20205_() * 0.6) + 0.4;
                        SpellEntity rebound = new SpellEntity(target.m_9236_(), dmg, el.name().toUpperCase());
                        rebound.m_5602_(caster);
                        rebound.setScale(0.6f);
                        rebound.setContext(reboundCtx);
                        rebound.m_6034_(start.f_82479_ + dir.f_82479_ * spawnOffset, start.f_82480_ + dir.f_82480_ * spawnOffset, start.f_82481_ + dir.f_82481_ * spawnOffset);
                        // Launched at 1.5 along the direction.
                        rebound.m_20256_(dir.m_82490_(1.5));
                        rebound.m_20242_(true);
                        target.m_9236_().m_7967_(rebound);
                        // Rebounds also seek when the caster has seeking_projectile active.
                        trackSeekingProjectile(rebound, caster);
                    }
                }
            }
        } else {
            // Weapon hits only discard any snapshot, so it cannot be paired with a later spell
            // hit.
            PRE_DEFENSE_DAMAGE.remove(target.m_20148_());
        }
    }

    /** attributes magic kills for killing rhythm and magic rebound */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        long now = target.m_9236_().m_46467_();

        // The hit is read, not removed, so onExperienceDrop can still consume it afterwards.
        RecentSpellHit hit = RECENT_SPELL_HIT.get(target.m_20148_());
        DamageSource source = event.getSource();
        MinecraftServer server = target.m_9236_().m_7654_();
        if (server == null) return;

        // A kill counts as a spell kill only if the victim's last spell hit is at most 2 ticks old
        // and the killing damage is not weapon damage.
        boolean spellKill = hit != null && now - hit.gameTime() <= 2 && !isNonSpellWeaponDamage(source);

        if (spellKill) {
            ServerPlayer caster = server.m_6846_().m_11259_(hit.playerUuid());
            // An offline caster gets neither streak nor refund.
            if (caster == null) return;

            if (SkillsUtils.isSkillActive(caster, "killing_rhythm")) {
                // Every third consecutive spell kill resets the streak to 0 and opens a 200-tick
                // window for getKillingRhythmBonus; kills 4 and 5 then count toward the next
                // activation.
                int streak = KILLING_RHYTHM_STREAK.merge(caster.m_20148_(), 1, Integer::sum);
                if (streak >= 3) {
                    KILLING_RHYTHM_STREAK.put(caster.m_20148_(), 0);
                    KILLING_RHYTHM_END_TICK.put(caster.m_20148_(), now + 200L);
                }
            }
            if (hit.spellId() != null && SkillsUtils.isSkillActive(caster, "magic_rebound")) {
                Map<String, Integer> costs = LAST_SPELL_COST.get(caster.m_20148_());
                int cost = costs != null ? costs.getOrDefault(hit.spellId(), 0) : 0;
                if (cost > 0) {
                    float percent = SkillsUtils.getAnInt(caster, "magic_rebound");
                    if (percent > 0) {
                        // Refunds a percent of the cost last paid for the killing spell, at least
                        // 1: cost 30 at 20 percent gives 6, cost 3 at 10 percent rounds 0.3 to 0
                        // and is raised to 1.
                        int refund = Math.max(1, Math.round(cost * (percent / 100f)));
                        ItemStack vessel = EtherUtils.findEtherVesselMax(caster);
                        if (!vessel.m_41619_()) EtherUtils.addEther(vessel, refund);
                    }
                }
            }
        } else if (source.m_7639_() instanceof ServerPlayer attacker) {
            // non-magic kill resets the rhythm streak
            KILLING_RHYTHM_STREAK.remove(attacker.m_20148_());
        }
    }

    /** applies the magic harvest xp bonus to victims recently hit by a spell */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;
        // Removal consumes the hit, so only one xp drop can use it.
        RecentSpellHit hit = RECENT_SPELL_HIT.remove(target.m_20148_());
        if (hit == null) return;
        long now = target.m_9236_().m_46467_();
        // Only hits at most 5 ticks old earn the bonus.
        if (now - hit.gameTime() > 5) return;
        MinecraftServer server = target.m_9236_().m_7654_();
        if (server == null) return;
        ServerPlayer caster = server.m_6846_().m_11259_(hit.playerUuid());
        if (caster == null) return;
        if (!SkillsUtils.isSkillActive(caster, "magic_harvest")) return;
        float bonus = SkillsUtils.getAnInt(caster, "magic_harvest");
        if (bonus <= 0) return;
        int xp = event.getDroppedExperience();
        // Scales the drop by 1 + bonus / 100 and rounds: 10 xp with a bonus of 50 drops 15, and a
        // drop of 0 stays 0.
        event.setDroppedExperience(Math.round(xp * (1f + bonus / 100f)));
    }

    /** clears the player's per-player state and removes the wand impulse modifier */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID uuid = event.getEntity().m_20148_();
        // Only maps keyed by the player's own uuid are cleared; victim-keyed maps and seeking
        // entries age out through onServerTick.
        WAND_IMPULSE_END_TICK.remove(uuid);
        GRIMOIRE_FOCUS_END_TICK.remove(uuid);
        KILLING_RHYTHM_STREAK.remove(uuid);
        KILLING_RHYTHM_END_TICK.remove(uuid);
        MAGIC_REGEN_TICKS.remove(uuid);
        MAGIC_HUNGER_COUNT.remove(uuid);
        LAST_SPELL_COST.remove(uuid);
        ACTIVE_SPELL_RESOLVE.remove(uuid);
        // The speed modifier is removed here because the player tick that would expire it no
        // longer runs for this player.
        AttributeInstance attr = event.getEntity().m_21051_(Attributes.f_22279_);
        if (attr != null) attr.m_22120_(WAND_IMPULSE_UUID);
    }

    /**
     * finds which player's recent resolve record corresponds to the given damage event.
     * direct attribution when the damage source entity is the caster; for damage without a
     * source entity, the nearest player within 64 blocks in the target's level with a fresh
     * resolve record.
     */
    private static ServerPlayer findResolveCaster(DamageSource source, LivingEntity target) {
        long now = target.m_9236_().m_46467_();
        // A player source entity is used only if that player has a fresh resolve record; it is
        // never swapped for a nearby caster.
        if (source.m_7639_() instanceof ServerPlayer attacker) {
            ActiveResolveInfo info = ACTIVE_SPELL_RESOLVE.get(attacker.m_20148_());
            if (info == null || now - info.gameTime() > 1) return null;
            return attacker;
        }
        // A non-player source entity yields null; only damage with no source entity falls through
        // to the proximity search.
        if (source.m_7639_() != null) return null;
        MinecraftServer server = target.m_9236_().m_7654_();
        if (server == null) return null;
        ServerPlayer best = null;
        // Starts at 64 * 64 = 4096 in the units m_20280_ returns below; candidates farther away
        // are never chosen.
        double bestDist = 64.0 * 64.0;
        for (Map.Entry<UUID, ActiveResolveInfo> entry : ACTIVE_SPELL_RESOLVE.entrySet()) {
            // Every record in the map is scanned; those older than one tick, offline players and
            // players in another level are skipped.
            if (now - entry.getValue().gameTime() > 1) continue;
            ServerPlayer nearbyPlayer = server.m_6846_().m_11259_(entry.getKey());
            if (nearbyPlayer == null || nearbyPlayer.m_9236_() != target.m_9236_()) continue;
            double dist = nearbyPlayer.m_20280_(target);
            // Uses <= so among equally near players the one seen last in iteration wins, and a
            // player exactly at the limit still qualifies.
            if (dist <= bestDist) { bestDist = dist; best = nearbyPlayer; }
        }
        return best;
    }

    /**
     * melee and projectile weapon damage, which the magic skills ignore
     */
    private static boolean isNonSpellWeaponDamage(DamageSource source) {
        // Returns true if the source matches any of the five listed damage types; the handlers
        // treat these as weapon hits and skip them.
        return source.m_276093_(DamageTypes.f_268464_)
                || source.m_276093_(DamageTypes.f_268739_)
                || source.m_276093_(DamageTypes.f_268714_)
                || source.m_276093_(DamageTypes.f_268566_)
                || source.m_276093_(DamageTypes.f_268511_);
    }

    /**
     * CLIENT-ONLY
     * runtime handler for walking mage (mago pedestre)
     */
    @Mod.EventBusSubscriber(modid = "etheria", value = Dist.CLIENT)
    public static class ClientEvents {

        /**
         * multiplies forward/strafe movement input by 5 while the player is using a catalyst item
         * and is not riding. runs on the client since MovementInputUpdateEvent is client-only.
         */
        @SubscribeEvent
        public static void onMovementInput(MovementInputUpdateEvent event) {
            Player player = event.getEntity();
            if (!player.m_6117_()) return; // not using an item
            if (player.m_20159_()) return; // riding, no boost
            if (!(player.m_21211_().m_41720_() instanceof CatalystItem)) return; // item in use is not a catalyst
            if (!SkillsUtils.isSkillActive(player, "walking_mage")) return;

            // Both fields are scaled in place on this event's input: a value of 0.2 becomes 1.0,
            // and a zero input stays zero.
            event.getInput().f_108566_ *= 5f;
            event.getInput().f_108567_ *= 5f;
        }
    }
}
