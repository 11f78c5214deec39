/*
 * Handles a server-side request from a player to cast a named spell, aimed at an optional world
 * position. The entry method checks that a magic stick or catalyst is held and pays the spell's
 * ether cost, using the ether_blast and ether_saver skills where active. It then runs the per-cast
 * skill hooks, grants magic XP and dispatches on the spell's element to one cast method per
 * element. Each element method reads the spell's stats, builds a DamageContext and then either
 * spawns an entity or registers a timed spell with SpellManager, and sets the spell's cooldown.
 */
package it.callefen.etheria.magic.spells;

import it.callefen.etheria.artifacts.ArtifactSetHandler;
import it.callefen.esotera.leveling.utils.SkillsUtils;
import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.capability.SyncCapabilityManager;
import it.callefen.etheria.client.particles.GlowingParticleData;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.entities.AbyssalSinkhole;
import it.callefen.etheria.entities.Airflow;
import it.callefen.etheria.integration.esotera.MagicSkillsHandler;
import it.callefen.etheria.items.CatalystItem;
import it.callefen.etheria.leveling.data.Branches;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.magic.spells.entities.ElementalStorm;
import it.callefen.etheria.magic.spells.entities.IcySpearEntity;
import it.callefen.etheria.magic.spells.entities.SpellEntity;
import it.callefen.etheria.magic.spells.entities.SpellWhirlEntity;
import it.callefen.etheria.magic.spells.utils.SpellManager;
import it.callefen.etheria.magic.spells.utils.SpellsUtils;
import it.callefen.etheria.magic.weapon.base.DamageContext;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.EntityVelocityPacket;
import it.callefen.etheria.network.packets.ParticleSpawnerPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.utils.ItemUtils;
import it.callefen.etheria.utils.ParticleUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class SpellsCast {
    /**
     * Order matters here: the hand check and ether payment come first, so a cast that fails either
     * of them returns before any skill hook, XP or effect runs. The pos argument may be null;
     * element methods that aim pass it to resolveTarget, which falls back to a raycast hit or the
     * caster's position.
     */
    public static void cast(ServerPlayer player, String spell, Vec3 pos) {
        InteractionHand hand = ItemUtils.getHandWithItem(player, ItemRegistry.MAGIC_STICK.get());

        // A cast needs either the magic stick in a hand or any CatalystItem in a hand; hand stays
        // null when only a catalyst is held, and that later selects the grimoire hook instead of
        // the wand hook.
        boolean hasCatalyst = ItemUtils.onHand(player, i -> i instanceof CatalystItem);
        if (hand == null && !hasCatalyst) {
            return;
        }

        int reqEther = SpellsUtils.getRequiredEther(spell);
        // The vessel is looked up by the required amount, and its ether count decides below
        // whether the cast can be paid for.
        ItemStack etherItem = EtherUtils.findEtherVessel(player, reqEther);
        int etherCount = EtherUtils.getEther(etherItem);

        boolean freeCast = false;

        // Ether that is zero, or below the cost, blocks the cast unless ether_blast grants a free
        // one. A zero balance is refused even when the spell costs nothing.
        if (etherCount <= 0 || etherCount < reqEther) {
            if (SkillsUtils.isSkillActive(player, "ether_blast")) {
                // The skill value is in minutes: a value of 5 gives 5 * 60000 = 300000 ms between
                // free casts. A value of 0 gives cooldownMs 0, which never grants a free cast.
                long cooldownMs = (long) (SkillsUtils.getAnInt(player, "ether_blast") * 60000f);
                EtheriaCapability cap = CapabilityRegistry.getCap(player);
                long now = System.currentTimeMillis();

                // The timestamp is stored on the player's capability and synced, so the cooldown
                // is measured in wall-clock time rather than ticks.
                if (cooldownMs > 0 && now - cap.getLastEtherBlastTime() >= cooldownMs) {
                    cap.setLastEtherBlastTime(now);
                    SyncCapabilityManager.sync(player);
                    freeCast = true;
                }
            }

            if (!freeCast) {
                // The second argument true shows the warning as an overlay message, with the
                // required ether appended, e.g. ": 12.".
                player.m_5661_(
                        Component.m_237113_(Component.m_237115_("etheria.rituals.warn.ether").getString() + ": " + reqEther + "."),
                        true
                );
                return;
            }
        }

        // Free casts skip payment entirely, so the vessel found above is never written to on that
        // path.
        if (!freeCast) {
            boolean saved = false;

            if (SkillsUtils.isSkillActive(player, "ether_saver")) {
                // ether_saver holds a percent chance. With a value of 15, a random float in [0,1)
                // times 100 falls below 15 about 15% of the time, and then no ether is taken.
                float chance = SkillsUtils.getAnInt(player, "ether_saver");

                if (player.m_217043_().m_188501_() * 100f < chance) {
                    saved = true;
                }
            }

            if (!saved) {
                EtherUtils.setEther(etherItem, etherCount - reqEther);
            }
        }

        // Every successful cast, free or saved, records the full required cost, not what was
        // actually deducted.
        MagicSkillsHandler.recordSpellCost(player, spell, reqEther);

        MagicSkillsHandler.onSpellCastForHunger(player);

        // When both a stick and a catalyst are held, the wand branch wins because hand is
        // non-null.
        if (hand != null) {
            MagicSkillsHandler.applyWandImpulse(player);
        } else if (hasCatalyst) {
            MagicSkillsHandler.applyGrimoireFocus(player);
        }

        Element element = SpellsUtils.getElement(spell);

        // Adds magic xp when you cast a spell
        it.callefen.etheria.leveling.utils.SkillsUtils.addXp(player, Branches.MAGIC, 1);

        // Elements without a case here cast nothing, although ether has already been paid and XP
        // granted.
        switch (element) {
            case CRYO -> castCryo(player, spell, pos);
            case PYRO -> castPyro(player, spell, pos);
            case AERO -> castAero(player, spell, pos);
            case HYDRO -> castHydro(player, spell, pos);
            case PARADOXICAL -> castParadoxical(player, spell, pos);
        }
        // The aero artifact hook runs after castAero, so it follows whichever aero spell was
        // dispatched.
        if (element == Element.AERO) ArtifactSetHandler.onAeroSpellCast(player);
    }

    private static void castParadoxical(ServerPlayer player, String spell, Vec3 pos) {
        Level level = player.m_20193_();
        level.m_213780_();

        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        float strength = SpellsUtils.getSpellValue(player, spell, "strength");
        // Spell durations are stored in seconds and converted to ticks at 20 per second plus one,
        // e.g. 6.5 s gives 130 + 1 = 131.
        int duration = Math.round(SpellsUtils.getSpellValue(player, spell, "duration") * 20f) + 1;
        // The int cast applies before the multiplication, so fractional seconds are dropped: a
        // cooldown of 2.5 becomes 2 * 20 = 40 ticks.
        int cooldown = (int) SpellsUtils.getSpellValue(player, spell, "cooldown") * 20;
        float damage = SpellsUtils.getSpellValue(player, spell, "damage");


        // The configured global spell modifier scales damage only; the multiplication is skipped
        // when it is exactly 1.0.
        if (EtheriaConfig.COMMON.spellsModifier.get() != 1.0) {
            damage = (float) (damage * EtheriaConfig.COMMON.spellsModifier.get());
        }

        DamageContext context = ArtifactStatCalculator.createContext(player, spell, damage, Element.PARADOXICAL);
        context.setSpellId(spell);
        // The grimoire flag is true only when no magic stick is held in either hand and a catalyst
        // is.
        context.setCastWithGrimoire(ItemUtils.getHandWithItem(player, ItemRegistry.MAGIC_STICK.get()) == null && ItemUtils.onHand(player, i -> i instanceof CatalystItem));

        if (spell.equalsIgnoreCase("abyssal_sinkhole")) {
            int maxDistance = 16;
            Vec3 view = player.m_20252_(0);
            Vec3 eyeVec = player.m_20299_(0);
            // Casts a 16-block ray from the eyes along the view direction that stops at colliding
            // blocks and at any fluid. The hit location is the fallback target when the requested
            // position is missing or too far away.
            BlockHitResult ray = level.m_45547_(new ClipContext(
                    eyeVec,
                    eyeVec.m_82520_(view.f_82479_ * maxDistance, view.f_82480_ * maxDistance, view.f_82481_ * maxDistance),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY,
                    player
            ));
            Vec3 target = resolveTarget(pos, eyeVec, maxDistance, ray.m_82450_());

            AbyssalSinkhole sinkhole = new AbyssalSinkhole(EntityRegistry.ABYSSAL_SINKHOLE.get(), level);
            // The sinkhole is spawned 2.5 blocks above the resolved target point.
            sinkhole.m_146884_(target.m_82520_(0, 2.5, 0));
            sinkhole.m_5602_(player);
            sinkhole.context = context;
            level.m_7967_(sinkhole);

            SpellsUtils.addSpellCooldown(player, spell, cooldown);
        } else if (spell.equalsIgnoreCase("singular_dome")) {
            // A configured radius of zero or less falls back to 5; the dome always lasts a fixed
            // 80 ticks.
            float domeRadius = radius > 0 ? radius : 5f;
            int domeDuration = 80;

            // The requested position gets the same reach check as abyssal_sinkhole. A null or
            // out-of-reach position falls back to the caster's feet.
            Vec3 castPos = resolveTarget(pos, player.m_20299_(0), 16, player.m_20182_());

            SpellManager.SingularDomeSpell domeSpell = new SpellManager.SingularDomeSpell(
                    "singular_dome", level, castPos, player, context, domeDuration, domeRadius);
            SpellManager.addSpell(domeSpell);

            SpellsUtils.addSpellCooldown(player, spell, cooldown);
        }

        // Every paradoxical cast raises the caster's enigma by 10 and syncs the serialized entity
        // capability, including spell names that matched neither branch above.
        CapabilityRegistry.getEntityCap(player).setEnigma(CapabilityRegistry.getEntityCap(player).getEnigma() + 10);
        SyncCapabilityManager.syncEntity(player, CapabilityRegistry.getEntityCap(player).serializeNBT());
    }

    private static void castHydro(ServerPlayer player, String spell, Vec3 pos) {
        Level level = player.m_20193_();
        level.m_213780_();

        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        float strength = SpellsUtils.getSpellValue(player, spell, "strength");
        int duration = Math.round(SpellsUtils.getSpellValue(player, spell, "duration") * 20f) + 1;
        int cooldown = (int) SpellsUtils.getSpellValue(player, spell, "cooldown") * 20;
        float damage = SpellsUtils.getSpellValue(player, spell, "damage");

        if (EtheriaConfig.COMMON.spellsModifier.get() != 1.0) {
            damage = (float) (damage * EtheriaConfig.COMMON.spellsModifier.get());
        }

        // The hydro:5 bonus is a percent of damage added only while the caster is in water: damage
        // 8 with 25 gives 8 * 25 / 100 = 2, so 10. It is applied before the context is built, so
        // the context carries the raised value.
        if (it.callefen.etheria.leveling.utils.SkillsUtils.isSkillActive(player, "hydro:5")) {
            int percent = (int) it.callefen.etheria.leveling.utils.SkillsUtils.getAnInt(player, "hydro:5");

            if (player.m_20069_()) {
                float bonus = damage * percent / 100f;
                damage += bonus;
            }
        }

        DamageContext context = ArtifactStatCalculator.createContext(player, spell, damage, Element.HYDRO);
        context.setSpellId(spell);
        context.setCastWithGrimoire(ItemUtils.getHandWithItem(player, ItemRegistry.MAGIC_STICK.get()) == null && ItemUtils.onHand(player, i -> i instanceof CatalystItem));

        if (spell.equals("ocean_maelstrom")) {
            int maxDistance = 22;
            Vec3 view = player.m_20252_(0);
            Vec3 eyeVec = player.m_20299_(0);
            // Same targeting as the sinkhole but with a 22-block reach, so a requested position up
            // to 22 blocks from the eyes is accepted.
            BlockHitResult ray = level.m_45547_(new ClipContext(
                    eyeVec,
                    eyeVec.m_82549_(view.m_82490_(maxDistance)),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY,
                    player
            ));
            Vec3 target = resolveTarget(pos, eyeVec, maxDistance, ray.m_82450_());

            // Zero or negative radius, heal and cooldown values fall back to 6 blocks, 3 heal and
            // 320 ticks respectively.
            float spellRadius = radius > 0 ? radius : 6.0f;
            int spellDuration = Math.round(duration > 0 ? duration : 130);

            float healValue = SpellsUtils.getSpellValue(player, spell, "heal");
            if (healValue <= 0) healValue = 3.0f;

            SpellManager.OceanMaelstromSpell maelstromSpell = new SpellManager.OceanMaelstromSpell(
                    spell, level, target, player, context, spellDuration, spellRadius, healValue
            );
            SpellManager.addSpell(maelstromSpell);

            SpellsUtils.addSpellCooldown(player, spell, (cooldown > 0 ? cooldown : 320));
        } else if (spell.equals("mirror_ricochet")) {
            Vec3 lookVector = player.m_20154_();

            // The ricochet starts at the eye position and moves at 1.4 times the look vector for
            // 80 ticks. Its cooldown is a fixed 60 ticks, regardless of the configured cooldown.
            SpellManager.MirrorRicochetSpell ricochetSpell = new SpellManager.MirrorRicochetSpell(
                    spell, level,
                    player.m_146892_(),
                    player,
                    context,
                    80,
                    lookVector.m_82490_(1.4)
            );
            SpellManager.addSpell(ricochetSpell);

            SpellsUtils.addSpellCooldown(player, spell, 60);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12278_, SoundSource.PLAYERS, 1.0f, 1.4f);
        } else if (spell.equals("aqua_scalpel")) {
            Vec3 lookVector = player.m_20154_();

            // The scalpel is a short, fast spell: it lives 14 ticks and starts from the eyes
            // moving at 2.6 times the look vector.
            SpellManager.AquaScalpelSpell scalpelSpell = new SpellManager.AquaScalpelSpell(
                    spell, level,
                    player.m_146892_(),
                    player,
                    context,
                    14,
                    lookVector.m_82490_(2.6)
            );
            SpellManager.addSpell(scalpelSpell);
            SpellsUtils.addSpellCooldown(player, spell, cooldown);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2f, 2.0f);
        }else if (spell.equals("riptide_push")) {
            float hitRadius = radius > 0 ? radius : 2.5f;
            Vec3 look = player.m_20154_();

            boolean inWater = player.m_20069_();
            // Strength doubles in water; the doubled value also lengthens the dash duration below.
            float actualStrength = inWater ? strength * 2.0f : strength;

            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12519_, SoundSource.PLAYERS, 1.0f, 1.2f);
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12277_, SoundSource.PLAYERS, 0.8f, 1.5f);

            double motionX = look.f_82479_ * actualStrength;
            double motionY = look.f_82480_ * actualStrength;
            double motionZ = look.f_82481_ * actualStrength;

            // On land and out of water, the vertical component is raised to at least 0.3, so a
            // flat or downward look still lifts the player off the ground.
            if (player.m_20096_() && !inWater) {
                motionY = Math.max(motionY, 0.3);
            }

            // The velocity is set on the server and also sent to the player's own client in a
            // packet, because the client moves its own player. Marking the entity as hurt and
            // resetting fall distance keeps the push from ending in fall damage.
            player.m_20334_(motionX, motionY, motionZ);


            Networking.sendToClient(player, new EntityVelocityPacket(motionX, motionY, motionZ));

            player.f_19812_ = true;
            player.m_183634_();

            // Duration is 10 ticks per unit of strength, clamped to 10..30: strength 1.5 in water
            // becomes 3.0, giving 30; strength 0.5 gives 5, raised to 10.
            int dashDuration = (int) (10 * actualStrength);
            dashDuration = Math.max(10, Math.min(dashDuration, 30));

            SpellManager.addSpell(new SpellManager.RiptidePushSpell(
                    "riptide_push", level, player.m_20182_(), player, context, dashDuration, hitRadius, look
            ));

            SpellsUtils.addSpellCooldown(player, spell, cooldown);
        }
    }

    private static void castAero(ServerPlayer player, String spell, Vec3 pos) {
        Level level = player.m_20193_();
        level.m_213780_();
        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        float strength = SpellsUtils.getSpellValue(player, spell, "strength");
        int duration = Math.round(SpellsUtils.getSpellValue(player, spell, "duration") * 20f) + 1;
        float damage = SpellsUtils.getSpellValue(player, spell, "damage");
        int cooldown = (int) SpellsUtils.getSpellValue(player, spell, "cooldown") * 20;
        if (EtheriaConfig.COMMON.spellsModifier.get() != 1.0) {
            damage = (float) (damage * EtheriaConfig.COMMON.spellsModifier.get());
        }

        DamageContext context = ArtifactStatCalculator.createContext(player, spell, damage, Element.AERO);
        context.setSpellId(spell);
        context.setCastWithGrimoire(ItemUtils.getHandWithItem(player, ItemRegistry.MAGIC_STICK.get()) == null && ItemUtils.onHand(player, i -> i instanceof CatalystItem));

        if (spell.equals("air_blade")) {
            Vec3 lookVector = player.m_20154_();
            int count = (int) SpellsUtils.getSpellValue(player, spell, "count");

            ParticleUtils.createInwardParticleCircle(level, new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.3f, 20, 0.2f), player.m_20299_(1.0f), 1.5, 20, 0.1f);

            // The spread axis is the cross product of look and world up, normalized. Looking
            // straight up or down makes that product near zero, so every whirl spawns at the same
            // point.
            Vec3 rightVector = lookVector.m_82537_(new Vec3(0, 1, 0)).m_82541_();
            List<Double> offsets = new ArrayList<>();
            // One whirl is always fired from the centre; counts of 2 and 3 add one at -1 and one
            // at +1 along the spread axis. Counts above 3 still fire three whirls but lengthen the
            // cooldown.
            offsets.add(0.0);
            if (count >= 2) offsets.add(-1.0);
            if (count >= 3) offsets.add(1.0);

            ParticleUtils.createInwardParticleCircle(level, new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.3f, 20, 0.2f), player.m_20299_(1.0f), 1.5, 20, 0.1f);
            for (double offsetMult : offsets) {
                SpellWhirlEntity entity = new SpellWhirlEntity(EntityRegistry.SPELL_WHIRL.get(), player.m_9236_());
                entity.m_5602_(player);
                entity.setContext(context);
                entity.setElement("AERO");
                entity.m_20242_(true);

                double spawnX = player.m_20185_() + rightVector.f_82479_ * offsetMult;
                double spawnY = player.m_20186_() + 1.0;
                double spawnZ = player.m_20189_() + rightVector.f_82481_ * offsetMult;

                entity.m_6034_(spawnX, spawnY, spawnZ);
                // Each whirl flies without gravity at 1.5 times the look vector, from one block
                // above the caster's feet.
                entity.m_20334_(lookVector.m_82490_(1.5).f_82479_, lookVector.m_82490_(1.5).f_82480_, lookVector.m_82490_(1.5).f_82481_);

                level.m_7967_(entity);
            }

            // The cooldown grows with count: 100 + 30 * 3 = 190 ticks for three whirls.
            SpellsUtils.addSpellCooldown(player, spell, 100 + 30 * count);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12230_, SoundSource.MASTER, 0.5F, 0.5F);
        } else if (spell.equals("wind_dash")) {
            float hitRadius = radius > 0 ? radius : 2.5f;
            float dashStrength = strength > 0 ? strength : 2.2f;
            // Dash length is strength * 3.5 ticks, clamped to 6..10: the default 2.2 gives 7.7, so
            // 7 ticks. The spell itself runs two ticks longer than the dash.
            int dashTicks = Math.max(6, Math.min(10, (int) (dashStrength * 3.5f)));

            Vec3 look = player.m_20154_();
            SpellManager.WindDashSpell dashSpell = new SpellManager.WindDashSpell(
                    spell, level, player.m_20182_(), player, context, dashTicks + 2, dashTicks, hitRadius, dashStrength, look
            );
            SpellManager.addSpell(dashSpell);
            SpellsUtils.addSpellCooldown(player, spell, (cooldown > 0 ? cooldown : 120));
        } else if (spell.equals("wind_flow")) {
            // The airflow entity receives the raw radius and the strength truncated to an int
            // level; only the particle ring below uses the 1.5 fallback radius.
            Airflow airflow = new Airflow(EntityRegistry.AIRFLOW.get(), player.m_9236_());
            airflow.m_146884_(player.m_20182_());
            airflow.setLife(duration);
            airflow.setRadius(radius);
            airflow.setLvl((int) strength);
            player.m_9236_().m_7967_(airflow);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12230_, SoundSource.PLAYERS, 1.8F, 1.5f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2F, 2.0f);

            Vec3 feet = player.m_20182_();
            // The 24 particles sit 15 degrees apart on a circle at the feet. Each gets a 0.08
            // velocity along the circle's tangent plus 0.15 upward, and every client receives the
            // packets.
            for (int i = 0; i < 24; i++) {
                double ang = i * Math.PI * 2.0 / 24.0;
                double r = radius > 0 ? radius : 1.5;
                double px = feet.f_82479_ + Math.cos(ang) * r;
                double pz = feet.f_82481_ + Math.sin(ang) * r;
                double dx = -Math.sin(ang) * 0.08;
                double dy = 0.15;
                double dz = Math.cos(ang) * 0.08;
                Networking.sendToAll(new ParticleSpawnerPacket(
                        new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.AERO), 0.4f, 16, 0.0f),
                        px, feet.f_82480_ + 0.1, pz, dx, dy, dz
                ));
            }

            SpellsUtils.addSpellCooldown(player, spell, (cooldown > 0 ? cooldown : 100));
        } else if (spell.equals("sky_crash")) {
            // A zero or negative radius falls back to 6; the crash spell runs for a fixed 40 ticks
            // with a 180-tick fallback cooldown.
            float baseRadius = radius > 0 ? radius : 6.0f;

            SpellManager.SkyCrashSpell crashSpell = new SpellManager.SkyCrashSpell(
                    spell, level, player.m_20182_(), player, context, 40, baseRadius
            );
            SpellManager.addSpell(crashSpell);
            SpellsUtils.addSpellCooldown(player, spell, (cooldown > 0 ? cooldown : 180));
        }
    }

    private static void castCryo(ServerPlayer player, String spell, Vec3 pos) {
        Level level = player.m_20193_();
        level.m_213780_();

        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        int duration = Math.round(SpellsUtils.getSpellValue(player, spell, "duration") * 20f) + 1;
        float damage = SpellsUtils.getSpellValue(player, spell, "damage");
        int cooldown = (int) SpellsUtils.getSpellValue(player, spell, "cooldown") * 20;

        if (EtheriaConfig.COMMON.spellsModifier.get() != 1.0) {
            damage = (float) (damage * EtheriaConfig.COMMON.spellsModifier.get());
        }

        DamageContext context = ArtifactStatCalculator.createContext(player, spell, damage, Element.CRYO);
        context.setSpellId(spell);
        context.setCastWithGrimoire(ItemUtils.getHandWithItem(player, ItemRegistry.MAGIC_STICK.get()) == null && ItemUtils.onHand(player, i -> i instanceof CatalystItem));

        if (spell.equals("icy_spear")) {
            Vec3 lookVector = player.m_20154_();
            ParticleUtils.createInwardParticleCircle(level, new GlowingParticleData(ElementsUtils.getRandomColorByElement(Element.CRYO), 0.3f, 20, 0.2f), player.m_20299_(1.0f), 1.5, 20, 0.1f);
            ParticleUtils.createInwardParticleCircle(level, ParticleTypes.f_175821_, player.m_20299_(1.0f), 1.5, 15, 0.1f);
            // The spear entity receives damage plus 2, while the context keeps the unadjusted
            // value. The cooldown is a fixed 160 ticks.
            IcySpearEntity entity = new IcySpearEntity(level, (damage + 2), ElementsUtils.getColorByElement(Element.CRYO).getRGB());
            entity.m_5602_(player);
            entity.setContext(context);
            entity.m_6034_(player.m_20185_(), player.m_20186_() + 1, player.m_20189_());
            entity.m_20334_(lookVector.m_82490_(1.5).f_82479_, lookVector.m_82490_(1.5).f_82480_, lookVector.m_82490_(1.5).f_82481_);

            level.m_7967_(entity);
            SpellsUtils.addSpellCooldown(player, spell, 160);

            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 0.5F, 2f);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144201_, SoundSource.MASTER, 0.5F, 0.5F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144244_, SoundSource.MASTER, 0.5F, 0.5F);
        } else if (spell.equals("icy_storm")) {
            int maxDistance = 16;
            Vec3 view = player.m_20252_(0);
            Vec3 eyeVec = player.m_20299_(0);
            // Same 16-block ray as abyssal_sinkhole; the storm spawns half a block above the
            // resolved target.
            BlockHitResult ray = level.m_45547_(new ClipContext(
                    eyeVec,
                    eyeVec.m_82520_(view.f_82479_ * maxDistance, view.f_82480_ * maxDistance, view.f_82481_ * maxDistance),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY,
                    player
            ));
            Vec3 target = resolveTarget(pos, eyeVec, maxDistance, ray.m_82450_());
            ElementalStorm entity = new ElementalStorm(level, duration, damage, Element.CRYO);
            entity.setDuration(duration);
            entity.m_5602_(player);
            // The storm radius is fixed at 3 and the configured radius is not used.
            entity.setRadius(3.0f);
            entity.setElement(Element.CRYO);
            entity.m_6034_(target.f_82479_, target.f_82480_ + 0.5, target.f_82481_);
            entity.setContext(context);
            level.m_7967_(entity);

            // The cooldown is 2.4 times the storm's duration in ticks: 5 seconds gives 101 ticks
            // and a 242-tick cooldown.
            SpellsUtils.addSpellCooldown(player, spell, (int) (duration * 2.4));
        } else if (spell.equals("frost_shackles")) {
            Vec3 look = player.m_20154_();
            // Cone reach is 2.5 times the radius, e.g. radius 4 gives 10 blocks, or 9 when unset.
            // The cone runs 10 ticks and locks targets for 80.
            float coneReach = radius > 0 ? radius * 2.5f : 9f;
            int lockDuration = 80;

            SpellManager.FrostConeSpell coneSpell = new SpellManager.FrostConeSpell(
                    spell, level, player.m_20182_(), player, context,
                    10, coneReach, lockDuration, look
            );
            SpellManager.addSpell(coneSpell);
            SpellsUtils.addSpellCooldown(player, spell, cooldown > 0 ? cooldown : 160);
        } else if (spell.equals("frozen_orbit")) {
            float orbitRadius = radius > 0 ? radius : 2.5f;
            int orbitDuration = duration > 0 ? duration : 200;
            // At least two crystals are always created, so a missing or zero count still yields 2.
            int crystalCount = Math.max(2, Math.round(SpellsUtils.getSpellValue(player, spell, "count")));

            SpellManager.FrozenOrbitSpell orbitSpell = new SpellManager.FrozenOrbitSpell(
                    spell, level, player.m_20182_(), player, context,
                    orbitDuration, orbitRadius, crystalCount
            );
            SpellManager.addSpell(orbitSpell);
            // Without a configured cooldown, the orbit waits 1.5 times its tick duration.
            SpellsUtils.addSpellCooldown(player, spell, cooldown > 0 ? cooldown : (int) (duration * 1.5));
        } else if (spell.equals("absolute_zero")) {
            int maxDistance = 24;
            Vec3 view = player.m_20252_(0);
            Vec3 eyeVec = player.m_20299_(0);
            // Longest-reach targeting in this class: requested positions up to 24 blocks from the
            // eyes are accepted, otherwise the ray hit is used.
            BlockHitResult ray = level.m_45547_(new ClipContext(
                    eyeVec,
                    eyeVec.m_82549_(view.m_82490_(maxDistance)),
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY,
                    player
            ));
            Vec3 target = resolveTarget(pos, eyeVec, maxDistance, ray.m_82450_());

            // A radius of zero or less falls back to 10 blocks; the spell runs 75 ticks and
            // applies the freeze duration to targets.
            float hitRadius = radius > 0 ? radius : 10f;
            int freezeTicks = Math.round(duration > 0 ? duration : 160);

            SpellManager.AbsoluteZeroSpell zeroSpell = new SpellManager.AbsoluteZeroSpell(
                    spell, level, target, player, context,
                    75, hitRadius, freezeTicks
            );
            SpellManager.addSpell(zeroSpell);
            SpellsUtils.addSpellCooldown(player, spell, cooldown);
        }
    }

    private static void castPyro(ServerPlayer player, String spell, Vec3 pos) {
        Level level = player.m_20193_();
        level.m_213780_();

        float radius = SpellsUtils.getSpellValue(player, spell, "radius");
        int duration = Math.round(SpellsUtils.getSpellValue(player, spell, "duration") * 20f) + 1;
        float damage = SpellsUtils.getSpellValue(player, spell, "damage");
        int cooldown = (int) SpellsUtils.getSpellValue(player, spell, "cooldown") * 20;
        float strength = SpellsUtils.getSpellValue(player, spell, "strength");

        if (EtheriaConfig.COMMON.spellsModifier.get() != 1.0) {
            damage = (float) (damage * EtheriaConfig.COMMON.spellsModifier.get());
        }

        DamageContext context = ArtifactStatCalculator.createContext(player, spell, damage, Element.PYRO);
        context.setSpellId(spell);
        context.setCastWithGrimoire(ItemUtils.getHandWithItem(player, ItemRegistry.MAGIC_STICK.get()) == null && ItemUtils.onHand(player, i -> i instanceof CatalystItem));

        if (spell.equals("fireball")) {
            Vec3 lookVector = player.m_20154_();

            SpellEntity entity = new SpellEntity(level, damage, Element.PYRO.name());
            entity.m_5602_(player);
            entity.setContext(context);
            entity.m_6034_(player.m_20185_(), player.m_20186_() + 1, player.m_20189_());
            // The fireball moves at one times the look vector with 0.01 extra lift and no gravity;
            // its cooldown is a fixed 120 ticks.
            entity.m_20334_(lookVector.f_82479_, lookVector.f_82480_ + 0.01f, lookVector.f_82481_);
            entity.m_20242_(true);
            level.m_7967_(entity);
            SpellsUtils.addSpellCooldown(player, spell, 120);
        } else if (spell.equals("phoenix_rise")) {
            // Phoenix rise is centred on the caster's feet, runs 65 ticks and uses 6.5 blocks when
            // the radius is unset.
            float spellRadius = radius > 0 ? radius : 6.5f;

            SpellManager.PhoenixRiseSpell phoenixSpell = new SpellManager.PhoenixRiseSpell(
                    spell, level, player.m_20182_(), player, context, 65, spellRadius
            );
            SpellManager.addSpell(phoenixSpell);
            SpellsUtils.addSpellCooldown(player, spell, cooldown);
        } else if (spell.equals("infernal_lash")) {
            Vec3 look = player.m_20154_();
            float attackWidth = radius > 0 ? radius : 5.5f;
            int burnTicks = Math.round(duration > 0 ? duration : 80);
            int lashDuration = 10;

            // The lash runs 4 ticks past its 10-tick swing, with a fixed reach of 8 and a width
            // taken from radius (5.5 when unset).
            SpellManager.InfernalLashSpell lashSpell = new SpellManager.InfernalLashSpell(
                    spell, level, player.m_20182_(), player, context,
                    lashDuration + 4, 8f, attackWidth, burnTicks, look
            );
            SpellManager.addSpell(lashSpell);
            SpellsUtils.addSpellCooldown(player, spell, cooldown);
        } else if (spell.equals("ignite_dash")) {
            Vec3 look = player.m_20154_();
            float dashStrength = strength > 0 ? strength : 1.8f;
            int trailTicks = 100;
            // Dash length is strength * 4 ticks, clamped to 6..12: the default 1.8 gives 7.2, so
            // 7. The spell then lives 7 + 100 + 5 = 112 ticks, covering the dash and the fire
            // trail after it.
            int dashTicks = Math.max(6, Math.min(12, (int) (dashStrength * 4f)));

            SpellManager.IgniteDashSpell dashSpell = new SpellManager.IgniteDashSpell(
                    spell, level, player.m_20182_(), player, context,
                    dashTicks + trailTicks + 5, dashTicks, dashStrength, trailTicks, look
            );
            SpellManager.addSpell(dashSpell);
            SpellsUtils.addSpellCooldown(player, spell, cooldown);
        }
    }

    /**
     * Accepts the requested position only when it is within maxDistance of the eyes, comparing
     * squared distances. With maxDistance 16, a point 15 blocks away (225 <= 256) is kept and one
     * 17 blocks away (289) is replaced by the fallback.
     */
    private static Vec3 resolveTarget(Vec3 requested, Vec3 eyeVec, double maxDistance, Vec3 fallback) {
        // The negated comparison also sends a NaN distance to the fallback, and a null request
        // never reaches the distance call.
        if (requested == null || !(requested.m_82557_(eyeVec) <= maxDistance * maxDistance)) {
            return fallback;
        }
        return requested;
    }

}
