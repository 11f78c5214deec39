/*
 * Runs spell casting end to end on a new server that SpellsWorld builds for each test. Most tests
 * give the player a wand and an ether vessel, place mobs without AI ahead of the player, send one
 * CastSpellPacket, and then check the level, the vessel and the packets LocalConnection recorded.
 * Outgoing packets are checked by encoding them again and reading the bytes back, so the tests see
 * what a client would receive. Entity spawning, ether cost and cooldown packets are checked right
 * after sending. Effects on mobs are checked only after the server has ticked.
 */
package it.callefen.etheria.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.esotera.leveling.data.SkillData;
import it.callefen.etheria.entities.AbyssalSinkhole;
import it.callefen.etheria.entities.Airflow;
import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.magic.spells.data.ActiveSpell;
import it.callefen.etheria.magic.spells.entities.IcySpearEntity;
import it.callefen.etheria.magic.spells.entities.SpellEntity;
import it.callefen.etheria.magic.spells.entities.SpellWhirlEntity;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.CastSpellPacket;
import it.callefen.etheria.network.packets.SyncEntityCapabilityPacket;
import it.callefen.etheria.network.packets.UpdateSpellsCooldownPacket;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.utils.EtherUtils;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Spells cast as the client does: CastSpellPacket through the mod's channel, handled by SpellsCast. */
class SpellCastTest {
    private SpellsWorld w;

    @BeforeEach
    void start() {
        // A new world for each test, closed in stop(), keeps entities, the sent-packet log and the
        // client sender from carrying over between tests.
        w = new SpellsWorld();
    }

    @AfterEach
    void stop() {
        w.close();
    }

    /**
     * Each row gives the spell id, the entity class it must spawn, its ether cost and the element
     * the damage numbers must name. For example, abyssal_sinkhole leaves 100 - 12 = 88 ether in
     * the vessel.
     */
    static Stream<Arguments> projectiles() {
        return Stream.of(
                Arguments.of("icy_spear", IcySpearEntity.class, 2, "cryo"),
                Arguments.of("fireball", SpellEntity.class, 2, "pyro"),
                Arguments.of("air_blade", SpellWhirlEntity.class, 2, "aero"),
                Arguments.of("abyssal_sinkhole", AbyssalSinkhole.class, 12, "paradoxical"));
    }

    @ParameterizedTest
    @MethodSource("projectiles")
    void projectileSpellSpawnsItsEntityThatHitsTheMob(String spell, Class<? extends Entity> type, int ether, String element) {
        w.hold(ItemRegistry.MAGIC_STICK.get());
        ItemStack vessel = w.vessel(100);
        ShatteredEcho mob = w.mob(0, 0, 4);

        // The assertions come straight after this call, so they rely on the packet being handled
        // by the time sendToServer returns. The sender is the player that SpellsWorld installed.
        Networking.sendToServer(new CastSpellPacket(spell));

        // Exactly one entity of this class must exist, so a cast that spawns none or several fails
        // here.
        List<Entity> spawned = entities(type);
        assertEquals(1, spawned.size(), spell + " entity in the level");
        assertEquals(w.player, ((Projectile) spawned.get(0)).m_19749_(), "owner");
        assertEquals(100 - ether, EtherUtils.getEther(vessel), "ether spent");
        // The caster must get one cooldown packet, and it must carry only this spell id.
        assertEquals(List.of(spell), cooldownsSentToCaster());

        // Sixty ticks give the projectile time to cover the four blocks along +Z, the way the
        // player faces, to reach the mob.
        w.tick(60);
        assertTrue(mob.m_21223_() < 20F, spell + " hurts the mob: " + mob.m_21223_());
        assertTrue(damageNumbers(mob).contains(element), "damage dealt through ElementHandler as " + element + ": " + damageNumbers(mob));
    }

    @Test
    void anAirBladeEndsOnTheFirstOfTwoMobsItMeets() {
        w.hold(ItemRegistry.MAGIC_STICK.get());
        w.vessel(100);
        // Both mobs stand on the same spot four blocks ahead, so the blade reaches them together.
        // Exactly one hurt mob shows that the blade stops at the first.
        List<ShatteredEcho> mobs = List.of(w.mob(0, 0, 4), w.mob(0, 0, 4));

        Networking.sendToServer(new CastSpellPacket("air_blade"));

        w.tick(60);
        assertEquals(1, mobs.stream().filter(mob -> mob.m_21223_() < 20F).count(), "hurt mobs");
    }

    /** Airflow deals no damage: it lifts what stands in its column, and ElementHandler reads its slow falling as an AERO aura. */
    @Test
    void windFlowLiftsTheMobInItsColumnAndGivesItTheAeroAura() {
        w.hold(ItemRegistry.MAGIC_STICK.get());
        ItemStack vessel = w.vessel(100);
        // The mob stands 0.3 to the side of the caster's feet, close enough to be inside the
        // airflow's column.
        ShatteredEcho mob = w.mob(0.3, 0, 0);

        Networking.sendToServer(new CastSpellPacket("wind_flow"));

        assertEquals(1, entities(Airflow.class).size());
        // Wind flow costs 2 ether, so 100 - 2 leaves 98.
        assertEquals(98, EtherUtils.getEther(vessel));
        assertEquals(List.of("wind_flow"), cooldownsSentToCaster());

        w.tick(20);
        // The floor is laid at y 63, so the mob starts at 64. The 64.5 bound asks for more than
        // half a block of lift within 20 ticks.
        assertTrue(mob.m_20186_() > 64.5, "lifted: " + mob.m_20186_());
        assertTrue(mob.m_21023_(MobEffects.f_19591_), "slow falling");
        // The aura is read from the sync packets' tags: at least one tag must carry the mob's
        // entity id and an AERO key under elements.
        assertTrue(SpellsWorld.sent(SyncEntityCapabilityPacket.class).stream().map(SpellsWorld::tag)
                        .anyMatch(t -> t.m_128451_("entityId") == mob.m_19879_() && t.m_128469_("elements").m_128441_("AERO")),
                "AERO aura from ElementHandler synced for the mob");
    }

    /**
     * Each row gives the spell id, how far ahead the mob stands and the element the damage numbers
     * must name. singular_dome puts its mob 2 blocks away; the others use 4.
     */
    static Stream<Arguments> timedSpells() {
        return Stream.of(
                Arguments.of("absolute_zero", 4.0, "cryo"),
                Arguments.of("infernal_lash", 4.0, "pyro"),
                Arguments.of("wind_dash", 4.0, "aero"),
                Arguments.of("ocean_maelstrom", 4.0, "hydro"),
                Arguments.of("singular_dome", 2.0, "enigma"));
    }

    @ParameterizedTest
    @MethodSource("timedSpells")
    void timedSpellActsOnTheMobAndEndsAtItsMaxAge(String spell, double distance, String element) {
        w.hold(ItemRegistry.MAGIC_STICK.get());
        w.vessel(100);
        ShatteredEcho mob = w.mob(0, 0, distance);

        // Timed spells are sent with the mob's position as a target, unlike the projectile casts.
        Networking.sendToServer(new CastSpellPacket(spell, mob.m_20182_()));

        // activeSpells reads SpellManager's map by reflection and keeps only this player's
        // entries, so a size of one means exactly one timed spell was registered.
        List<ActiveSpell> active = w.activeSpells();
        assertEquals(1, active.size(), spell + " added");
        ActiveSpell timed = active.get(0);
        assertEquals(spell, timed.spellId);
        // The action-1231 packets are read back from their bytes and must carry only this spell
        // id.
        assertEquals(List.of(spell), SpellsWorld.s2c(1231).stream().map(t -> t.m_128461_("spellId")).toList(), "caster told of the spell");
        assertEquals(List.of(spell), cooldownsSentToCaster());

        // Ticked once per server tick; some spells end early by setting their age to the max.
        for (int tick = 0; tick < timed.maxAge && !w.activeSpells().isEmpty(); tick++) {
            // Checked before every tick: while the spell is still in the map, its age is below its
            // max age.
            assertTrue(timed.age < timed.maxAge);
            w.tick(1);
        }
        assertEquals(List.of(), w.activeSpells(), "removed");
        // The ActiveSpell kept from before the loop is read after its removal, so this is its
        // final age.
        assertEquals(timed.maxAge, timed.age, "at its max age");

        assertTrue(mob.m_21223_() < 20F, spell + " hurts the mob: " + mob.m_21223_());
        assertTrue(damageNumbers(mob).contains(element), "damage dealt through ElementHandler as " + element + ": " + damageNumbers(mob));
    }

    @Test
    void tooLittleEtherCastsNothing() {
        w.hold(ItemRegistry.MAGIC_STICK.get());
        // The vessel holds 1 ether and icy_spear costs 2, so the cast is refused.
        ItemStack vessel = w.vessel(1);

        Networking.sendToServer(new CastSpellPacket("icy_spear"));

        assertEquals(List.of(), entities(IcySpearEntity.class));
        assertEquals(1, EtherUtils.getEther(vessel));
        assertEquals(List.of(), cooldownsSentToCaster());
        // The player's last chat message must end with the cost, ": 2."
        assertTrue(w.player.receivedMessages.get(w.player.receivedMessages.size() - 1).getString().endsWith(": 2."), "told the ether needed");
    }

    @Test
    void withoutWandOrCatalystNothingIsCast() {
        // hold is never called, so no wand or catalyst is put in the main hand.
        ItemStack vessel = w.vessel(100);

        Networking.sendToServer(new CastSpellPacket("icy_spear"));

        assertEquals(List.of(), entities(IcySpearEntity.class));
        assertEquals(100, EtherUtils.getEther(vessel));
        assertEquals(List.of(), cooldownsSentToCaster());
    }

    /** The ether_blast skill (level 1: 3 minutes) casts once for free with an empty vessel. */
    @Test
    void etherBlastCastsOnceForFreeWithinItsCooldown() {
        SkillData blast = new SkillData("ether_blast");
        blast.setPurchased(true);
        blast.setActive(true);
        blast.setLvl(1);
        // The skill is added through the esotera package's CapabilityRegistry, which is a
        // different class from the etheria CapabilityRegistry imported above.
        it.callefen.esotera.registry.CapabilityRegistry.getCap(w.player).getSkills().add(blast);
        w.hold(ItemRegistry.MAGIC_STICK.get());
        // With an empty vessel, only the skill can pay for the cast.
        ItemStack vessel = w.vessel(0);

        Networking.sendToServer(new CastSpellPacket("icy_spear"));
        assertEquals(1, entities(IcySpearEntity.class).size(), "free cast");
        assertEquals(0, EtherUtils.getEther(vessel));

        Networking.sendToServer(new CastSpellPacket("icy_spear"));
        // There is still one spear. The second cast, made inside the skill's cooldown with no
        // ether, spawns nothing and sends no second cooldown packet.
        assertEquals(1, entities(IcySpearEntity.class).size(), "second free cast refused inside the cooldown");
        assertEquals(List.of("icy_spear"), cooldownsSentToCaster());
    }

    /**
     * Collects every entity in the level that is an instance of type, so subclasses match too. The
     * result is a new list that later ticks do not change.
     */
    private List<Entity> entities(Class<? extends Entity> type) {
        List<Entity> out = new java.util.ArrayList<>();
        for (Entity e : w.level.m_8583_()) if (type.isInstance(e)) out.add(e);
        return out;
    }

    /** Spell ids of the cooldown packets the caster was sent. */
    private List<String> cooldownsSentToCaster() {
        // Keeps server-to-client packets addressed to this player that are cooldown updates,
        // encodes each one again and reads back the first string it wrote.
        return LocalConnection.sent().stream()
                .filter(p -> p.direction() == NetworkDirection.PLAY_TO_CLIENT && p.player() == w.player && p.message() instanceof UpdateSpellsCooldownPacket)
                .map(p -> SpellsWorld.bytes(((UpdateSpellsCooldownPacket) p.message())::encode).m_130277_()).toList();
    }

    /** Elements of the damage numbers ElementHandler sent for the mob. */
    private static List<String> damageNumbers(Entity mob) {
        // Keeps the action-1927 tags whose entityId equals the mob's id and maps them to their
        // element strings. An empty list means no damage number was sent for the mob.
        return SpellsWorld.s2c(1927).stream().filter(t -> t.m_128451_("entityId") == mob.m_19879_()).map(t -> t.m_128461_("element")).toList();
    }
}
