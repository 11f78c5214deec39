/*
 * Applies elemental auras to living entities, resolves a reaction when a new element meets an
 * existing aura, and deals the resulting damage. addElement either stores the element directly or,
 * when triggering, passes it through handleHit. handleHit scans the target's auras, picks at most
 * one reaction (a swirl or a damage multiplier), applies damage and sends a damage-number packet.
 * It consumes the reacted aura only if that damage landed. A per-tick handler turns entity
 * counters and two mob effects into auras every 20 ticks and ages stored elements every five
 * ticks, syncing capability data after each change.
 */
package it.callefen.etheria.magic.elements.handlers;

import it.callefen.etheria.artifacts.ArtifactSetHandler;
import it.callefen.etheria.capability.EntityCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.integration.esotera.MagicSkillsHandler;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.leveling.utils.SkillsUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.S2CPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class ElementHandler {

    /**
     * Returns false only when the entity has no ENTITY capability; otherwise returns true whether
     * or not a reaction happened. With trigger set, the element is stored only if handleHit
     * reports a consumed aura, and the capability is synced in both branches.
     */
    public static boolean addElement(LivingEntity owner, LivingEntity entity, Element element, float damage, int duration, boolean trigger, boolean isCrit) {
        return entity.getCapability(CapabilityRegistry.ENTITY).map(capability -> {
            EntityCapability data = (EntityCapability) capability;
            int resultDuration = duration;
            if (element.equals(Element.AERO)) {
                // AERO always gets duration 2, whatever is passed; for example, an effect with 200
                // ticks left still yields an AERO aura of 2.
                resultDuration = 2;
            }
            if (trigger) {
                boolean reacted = handleHit(
                        owner,
                        entity,
                        damage,
                        element,
                        isCrit,
                        true
                );

                // handleHit returns true only when damage landed and an aura was consumed. A
                // reaction that dealt zero damage therefore still leaves the new element stored
                // next to the old aura.
                if (!reacted) data.addElement(element, resultDuration);
            } else {
                data.addElement(element, resultDuration);
            }

            SyncCapabilityManager.syncEntity(entity, data.serializeNBT());
            return true;
        }).orElse(false);
    }

    public static boolean addElement(LivingEntity entity, Element element, float damage, int duration) {
        return ElementHandler.addElement(entity, element, damage, duration, false);
    }

    /**
     * Passes a null owner with trigger on, so every aura from this overload is checked for
     * reactions, but no XP or player artifact callbacks can fire.
     */
    public static boolean addElement(LivingEntity entity, Element element, float damage, int duration, boolean isCrit) {
        return ElementHandler.addElement(null, entity, element, damage, duration, true, isCrit);
    }

    @Mod.EventBusSubscriber(modid = "etheria", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ForgeEvents {

        @SubscribeEvent
        public static void onLivingTick(LivingEvent.LivingTickEvent event) {
            LivingEntity livingEntity = event.getEntity();
            if (livingEntity.m_9236_().f_46443_) return;

            // Compatibility
            if (livingEntity.f_19797_ % 20 == 0) {
                // Damage is 0 and the counter value becomes the duration. A reaction may still be
                // found, but handleHit applies no damage at zero, so no aura is consumed and the
                // new element is stored.
                if (livingEntity.m_20094_() > 0) ElementHandler.addElement(livingEntity, Element.PYRO, 0, livingEntity.m_20094_());
                if (livingEntity.m_146888_() > 0) ElementHandler.addElement(livingEntity, Element.CRYO, 0, livingEntity.m_146888_());

                // Both soft aero effects
                MobEffectInstance slowFall = livingEntity.m_21124_(MobEffects.f_19591_);
                if (slowFall != null) ElementHandler.addElement(livingEntity, Element.AERO, 0, slowFall.m_19557_());

                MobEffectInstance levitation = livingEntity.m_21124_(MobEffects.f_19620_);
                if (levitation != null) ElementHandler.addElement(livingEntity, Element.AERO, 0, levitation.m_19557_());
            }

            // Entities without the capability stop here; the addElement calls above also returned
            // false for them.
            EntityCapability data = (EntityCapability) livingEntity.getCapability(CapabilityRegistry.ENTITY).orElse(null);
            if (data == null) return;

            // Advances the timer every tick; the frozen check below depends on this having run
            // first.
            data.tick();

            // Elements age only every fifth tick and only when at least one is present, which
            // limits these syncs to one per five ticks per entity with auras.
            if (livingEntity.f_19797_ % 5 == 0 && !data.getElements().isEmpty()) {
                data.tickElements();
                SyncCapabilityManager.syncEntity(livingEntity, data.serializeNBT());
            }

            // Clears frozen once the timer has run out and syncs only on that change, not on every
            // tick.
            if (data.isFrozen() && data.getTimerTick() <= 0) {
                data.setFrozen(false);
                SyncCapabilityManager.syncEntity(livingEntity, data.serializeNBT());
            }
        }
    }

    /**
     * Returns false when the capability is missing, when no damage was applied, or when no aura
     * was consumed. With canTrigger false it only deals baseDmg and sends the damage number.
     */
    public static boolean handleHit(
            LivingEntity owner,
            LivingEntity target,
            float baseDmg,
            Element type,
            boolean isCrit,
            boolean canTrigger
    ) {
        return target.getCapability(CapabilityRegistry.ENTITY).map(capability -> {
            EntityCapability data = (EntityCapability) capability;
            float finalDmg = baseDmg;
            Element elementToConsume = null;

            // Only calculate reactions if allowed (spread hits from a swirl don't react again)
            if (canTrigger) {
                // A triggering hit from a player gives 15 XP before any damage. Together with the
                // 6 given below when damage lands, that is 21 XP.
                if (owner instanceof Player player) {
                    SkillsUtils.addXp(player, Branches.MAGIC, 15);
                }

                // The first matching aura in the map's iteration order wins because each reaction
                // ends with break. An aura equal to the incoming type is skipped, so an element
                // never reacts with itself.
                for (Element aura : data.getElements().keySet()) {
                    if (aura == type) continue;

                    // 1. Swirl (Aero)
                    if (type == Element.AERO || aura == Element.AERO) {
                        // e is the non-AERO side. For example, AERO hitting a PYRO aura gives e =
                        // PYRO, which is swirled. finalDmg is not multiplied by a swirl, but the
                        // consumed aura is the existing one.
                        Element e = (type == Element.AERO) ? aura : type;
                        if (e == Element.PYRO || e == Element.CRYO || e == Element.HYDRO) {
                            triggerSwirl(owner, target, e, baseDmg, isCrit);
                            elementToConsume = aura;
                            break;
                        }
                    }

                    // 2. Vaporize & Melt
                    if ((type == Element.PYRO && aura == Element.HYDRO) || (type == Element.HYDRO && aura == Element.PYRO)) {
                        // PYRO on a HYDRO aura gives 1.5x and HYDRO on a PYRO aura gives 2x; base
                        // 10 becomes 15 or 20.
                        float multi = (type == Element.PYRO) ? 1.5f : 2.0f;
                        finalDmg *= multi;
                        elementToConsume = aura;
                        spawnReactionParticles(target, type, aura);
                        target.m_7311_(0);
                        break;
                    }

                    if ((type == Element.PYRO && aura == Element.CRYO) || (type == Element.CRYO && aura == Element.PYRO)) {
                        // The ratios are reversed here: PYRO on a CRYO aura gives 2x and CRYO on a
                        // PYRO aura gives 1.5x.
                        float multi = (type == Element.PYRO) ? 2.0f : 1.5f;
                        finalDmg *= multi;
                        elementToConsume = aura;
                        spawnReactionParticles(target, type, aura);
                        target.m_7311_(0);
                        break;
                    }
                }
            }

            target.f_19802_ = 0;

            DamageSource source = target.m_9236_().m_269111_().m_269104_(owner, (owner != null ? owner : target));
            // Read before the damage call, because restoring it below must put back the velocity
            // from before the hit.
            Vec3 prevDelta = target.m_20184_();
            // Zero damage skips the damage call entirely, so applied stays false even when a
            // reaction was found.
            boolean applied = finalDmg != 0F && target.m_6469_(source, finalDmg);

            if (applied) {
                if (owner instanceof Player player) {
                    SkillsUtils.addXp(player, Branches.MAGIC, 6);
                }

                // Cancel the knockback unless a launch is pending for the target
                if (!MagicSkillsHandler.consumePendingLaunch(target)) {
                    target.m_20256_(prevDelta);
                    target.f_19812_ = false;
                }
            }

            if (applied) {
                // Sync Damage Number
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("entityId", target.m_19879_());
                tag.m_128350_("damage", finalDmg);
                tag.m_128379_("isCrit", isCrit);
                tag.m_128359_("element", type.name().toLowerCase(Locale.ROOT));
                // Reports the multiplied damage under the incoming element and shares packet id
                // 1927 with the swirl. It goes to players tracking the target's chunk.
                Networking.sendTrackingChunk(target.m_9236_().m_46745_(target.m_20183_()),  new S2CPacket(tag, 1927));
                if (type == Element.HYDRO && owner instanceof Player player) ArtifactSetHandler.onHydroSpellHit(player, target.m_20182_());

                // The aura is consumed only after damage actually landed; a blocked or zero-damage
                // hit leaves it in place.
                if (elementToConsume != null) {
                    data.consumeElement(elementToConsume);
                    SyncCapabilityManager.syncEntity(target, data.serializeNBT());
                    // The artifact callback receives baseDmg, not the multiplied value, and only
                    // for reactions that involve PYRO on either side.
                    if ((type.equals(Element.PYRO) || elementToConsume.equals(Element.PYRO)) && owner instanceof Player player) {
                        ArtifactSetHandler.onElementalReaction(player, target, baseDmg);
                    }
                    return true;
                }
            }

            return false;
        }).orElse(false);
    }

    /**
     * The target takes 60% of dmg as a separate hit on top of the main hit; for example, 10 gives
     * 6 here. Each nearby entity is then hit for 80% (8) with canTrigger false, so they neither
     * react nor give the 15 XP. No aura is stored on them.
     */
    private static void triggerSwirl(LivingEntity owner, LivingEntity target, Element element, float dmg, boolean isCrit) {
        float swirlDmg = dmg * 0.6f;
        target.f_19802_ = 0;
        target.m_6469_(target.m_9236_().m_269111_().m_269425_(), swirlDmg);
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("entityId", target.m_19879_());
        tag.m_128350_("damage", swirlDmg);
        tag.m_128379_("isCrit", isCrit);
        tag.m_128359_("element", element.name().toLowerCase(Locale.ROOT));
        // Sent to entity trackers, unlike the chunk-wide packet in handleHit, and labelled with
        // the swirled element rather than AERO.
        Networking.sendTrackingEntity(target, new S2CPacket(tag, 1927));

        ParticleUtils.createSwirlParticleEffect(
                target.m_9236_(),
                new GlowingParticleData(
                        ElementsUtils.getColorByElement(element).getRGB(),
                        .5F,
                        80,
                        0.025F,
                        1,
                        .93F,
                        true,
                        false,
                        false
                ), target.m_20182_().m_82520_(0, 1, 0),
                4,
                0.05F,
                50,
                0.5F,
                0.05F
        );

        // The filter excludes the target and owner by UUID and requires a non-null owner. With a
        // null owner, every entity is rejected and nothing spreads.
        List<LivingEntity> others = target.m_9236_().m_6443_(
                LivingEntity.class,
                target.m_20191_().m_82400_(4),
                e -> !e.m_20148_().equals(target.m_20148_()) && (owner != null && !e.m_20148_().equals(owner.m_20148_()))
        );

        others.forEach(e -> handleHit(owner, e, dmg * 0.8f, element, isCrit, false));
    }

    private static void spawnReactionParticles(LivingEntity target, Element e1, Element e2) {
        // The colour comes from the first element only; 40 particles are spawned over the target's
        // box widened by 0.5.
        int color = ElementsUtils.getColorByElement(e1).getRGB();
        ParticleUtils.createAABB(
                target.m_9236_(),
                new GlowingParticleData(
                        color,
                        .5F,
                        60,
                        0.25F
                ), target.m_20191_().m_82400_(0.5),
                40,
                0.05F
        );
    }
}
