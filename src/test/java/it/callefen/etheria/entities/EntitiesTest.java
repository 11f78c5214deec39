/*
 * Runs the mod's entities inside a live level held by WorldHost, with the host's own player and a
 * second logged-in player, Victim, as targets. Each test builds its entity the way its spell, item
 * or spawn would, adds it to the level, and then advances time with host.tick in fixed steps or
 * bounded loops. It then checks positions, health, effects, element marks and whether the entity
 * was removed. The all helper finds entities the test did not create itself, such as shockwaves,
 * projectiles, drops and rifts. Every test gets a new host, which stop shuts down afterwards.
 */
package it.callefen.etheria.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.etheria.artifacts.ArtifactStatCalculator;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;
import it.callefen.etheria.tiles.EtherDistributorTile;
import it.callefen.etheria.utils.EtherUtils;
import it.callefen.etheria.world.WorldHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.GameHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The mod's entities at work in a running level, started the way the mod starts them. */
class EntitiesTest {
    /**
     * Field initialisers run in order, so the host exists before victim logs in to its server.
     * JUnit builds a new instance, and so a new host, for each test.
     */
    private final WorldHost host = new WorldHost();
    /** A second player, standing where the entities act. */
    private final ServerPlayer victim = GameHost.logIn(host.server, "Victim", 0);

    @AfterEach
    void stop() {
        // Shutting the host after each test keeps one test's level and players out of the next.
        host.stop();
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // The result is a snapshot: entities added after the call are not in it.
        return host.level.getEntityList().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void sinkholePullsTearsAndDamages() {
        // Solid ground below the floor, for the sinkhole to tear at.
        for (int x = -24; x <= 24; x++)
            for (int y = 56; y < 63; y++)
                for (int z = -24; z <= 24; z++)
                    host.level.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
        // Victim starts at x 6.5, six blocks from the sinkhole's x of 0.5, and must end below 6.0
        // to count as pulled in. The caster goes to the other side at -3.5.
        victim.m_6021_(6.5, 64, 0.5);
        // As the abyssal_sinkhole spell casts it: 2.5 above the target point, owned, with the cast's damage.
        AbyssalSinkhole sinkhole = new AbyssalSinkhole(EntityRegistry.ABYSSAL_SINKHOLE.get(), host.level);
        sinkhole.m_146884_(new Vec3(0.5, 65, 0.5));
        sinkhole.m_5602_(host.player);
        sinkhole.context = ArtifactStatCalculator.createContext(host.player, "abyssal_sinkhole", 6f, Element.PARADOXICAL);
        host.level.m_7967_(sinkhole);
        host.player.m_6021_(-3.5, 64, 0.5);

        // After 30 ticks the caster's x must still be -3.5 within 1e-6, so the sinkhole must not
        // move its owner at all.
        host.tick(30);
        assertTrue(victim.m_20185_() < 6.0, "pulled in: " + victim.m_20182_());
        assertEquals(-3.5, host.player.m_20185_(), 1e-6, "the caster is left alone");
        float before = victim.m_21223_();
        // Steps one tick at a time for at most 60 ticks and stops at the first drop in health, so
        // the next assertion sees the first hit.
        for (int t = 0; t < 60 && victim.m_21223_() >= before; t++) host.tick(1);
        assertTrue(victim.m_21223_() < before, "hurt at the event horizon");
        host.tick(150);
        // The loops visit 49 × 49 × 8 = 19208 positions, the value the assertion below compares
        // the count against.
        int ground = 0;
        for (int x = -24; x <= 24; x++)
            for (int y = 56; y <= 63; y++)
                for (int z = -24; z <= 24; z++)
                    if (!host.level.m_8055_(new BlockPos(x, y, z)).m_60795_()) ground++;
        assertTrue(ground < 49 * 49 * 8, "blocks torn loose");
        // By now at least 280 ticks have passed since the sinkhole was added (30 + 150 + 100, plus
        // the single steps), and it must be gone.
        host.tick(100);
        assertTrue(sinkhole.m_213877_(), "collapsed");
    }

    @Test
    void airflowLiftsWhatStandsInIt() {
        victim.m_6021_(3.5, 64, 3.5);
        Airflow airflow = new Airflow(EntityRegistry.AIRFLOW.get(), host.level);
        // The airflow is centred where the victim stands.
        airflow.m_146884_(victim.m_20182_());
        // A life of 60 ticks, radius 1.5 and level 6.
        airflow.setLife(60);
        airflow.setRadius(1.5f);
        airflow.setLvl(6);
        host.level.m_7967_(airflow);

        host.tick(10);
        // After 10 ticks the victim's y must exceed 66, more than two blocks above its start at
        // 64.
        assertTrue(victim.m_20186_() > 66, "lifted: " + victim.m_20182_());
        assertTrue(victim.m_21023_(MobEffects.f_19591_));
        // 10 + 55 = 65 ticks is past the life of 60 set above, so the airflow must have removed
        // itself.
        host.tick(55);
        assertTrue(airflow.m_213877_());
    }

    @Test
    void meteoriteImpactsWithAShockwave() {
        // As the Aerolith drops it: 20 blocks up, falling onto its centre.
        ServerPlayer ring = GameHost.logIn(host.server, "Ring", 0);
        // Victim is 2 blocks from the centre and Ring is 4 blocks away. With an explosion radius
        // of 3, only the victim is inside the blast, while Ring is still reached by the shockwave.
        // The caster stands 20 blocks off.
        victim.m_6021_(2.5, 64, 0.5);
        ring.m_6021_(4.5, 64, 0.5);
        host.player.m_6021_(20.5, 64, 0.5);
        Meteorite meteorite = new Meteorite(EntityRegistry.METEORITE.get(), host.level);
        meteorite.setElement(Element.PYRO);
        meteorite.m_146884_(new Vec3(0.5, 84, 0.5));
        meteorite.setCenterPos(new Vec3(0.5, 64, 0.5));
        meteorite.m_20334_(0, -2.2, 0);
        meteorite.m_5602_(host.player);
        meteorite.setExplosionRadius(3f);
        meteorite.setDamage(8);
        host.level.m_7967_(meteorite);

        // Ticks until the meteorite is removed, for at most 40 ticks.
        for (int t = 0; t < 40 && !meteorite.m_213877_(); t++) host.tick(1);
        assertTrue(meteorite.m_213877_(), "hit the ground");
        ShockwaveEntity wave = all(ShockwaveEntity.class).get(0);
        // The shockwave must sit at ground level, y 64, within 1.01.
        assertEquals(64, wave.m_20186_(), 1.01);
        // Within the blast the element takes hold; the shockwave's ring reaches further.
        assertTrue(CapabilityRegistry.getEntityCap(victim).hasElement(Element.PYRO));
        assertFalse(CapabilityRegistry.getEntityCap(ring).hasElement(Element.PYRO));
        host.tick(15);
        // Ring must end with exactly 16 health, a loss of 4 from the 20 that the shockwave test
        // treats as untouched.
        assertEquals(16f, ring.m_21223_(), 1e-4);
    }

    @Test
    void shockwaveDamagesWhatItsRingPasses() {
        ServerPlayer far = GameHost.logIn(host.server, "Far", 0);
        victim.m_6021_(3.5, 64, 0.5);
        far.m_6021_(0.5, 64, 8.5);
        host.player.m_6021_(-1.5, 64, 0.5);
        host.tick(1);
        // Victim is 3 blocks from the wave's centre and Far is 8 blocks from it. The victim loses
        // exactly the last argument, 5, while Far keeps full health.
        ShockwaveEntity wave = new ShockwaveEntity(host.level, new Vec3(0.5, 64, 0.5), host.player, 6f, 5f);
        host.level.m_7967_(wave);

        host.tick(40);
        assertTrue(wave.m_213877_());
        // Exactly 15 means the ring hit the victim once, not on each tick it overlapped.
        assertEquals(15f, victim.m_21223_(), 1e-4, "hit once");
        assertEquals(20f, far.m_21223_(), "outside the ring");
        assertEquals(20f, host.player.m_21223_(), "its owner is spared");
    }

    @Test
    void jellyfishSwimsByItsAi() {
        // Fills the box with x and z from -10 to 10 and y from 40 to 62 with one block state, so a
        // jellyfish spawned at y 50 starts well inside it.
        for (int x = -10; x <= 10; x++)
            for (int y = 40; y < 63; y++)
                for (int z = -10; z <= 10; z++)
                    host.level.m_46597_(new BlockPos(x, y, z), Blocks.f_49990_.m_49966_());
        SourceJellyfish jelly = host.spawn(EntityRegistry.SOURCE_JELLYFISH.get(), host.level, 0.5, 50, 0.5);
        Vec3 start = jelly.m_20182_();
        host.tick(100);
        // A non-null wander target shows that the AI picked a destination. Moving more than 0.5
        // from the start shows that the jellyfish followed it.
        assertNotNull(jelly.currentWanderTarget);
        assertTrue(jelly.m_20182_().m_82554_(start) > 0.5, "swam: " + jelly.m_20182_());
    }

    @Test
    void shatteredEchoAttacksAndShoots() {
        // Puts Victim in spectator mode, so the host player is the echoes' only target.
        victim.m_143403_(GameType.SPECTATOR);
        // An unusual echo keeps its distance and shoots homing projectiles that leave the enigma element.
        ShatteredEcho shooter = host.spawn(EntityRegistry.SHATTERED_ECHO.get(), host.level, 0.5, 64, 10.5);
        shooter.setUnusual(true);
        // Each echo has already spotted the player (its target goal picks one at random ticks, and a
        // stroll taken before that would leave the outcome to chance).
        shooter.m_6710_(host.player);
        boolean shot = false;
        // Runs while the player still has exactly 20 health, for at most 100 ticks. It records
        // whether a projectile existed on any tick, because one that has already hit may be gone
        // when the loop ends.
        for (int t = 0; t < 100 && host.player.m_21223_() == 20f; t++) {
            host.tick(1);
            shot |= !all(EchoProjectile.class).isEmpty();
        }
        assertTrue(shot);
        // The loop stops at the first damage, so 17 is the health after one hit of 3.
        assertEquals(17f, host.player.m_21223_(), 1e-4);
        assertTrue(CapabilityRegistry.getEntityCap(host.player).hasElement(Element.ENIGMA));
        // Removing the shooter leaves the second half of the test to the striker alone.
        shooter.m_146870_();

        // A plain one closes in and strikes.
        host.player.m_21153_(20f);
        ShatteredEcho striker = host.spawn(EntityRegistry.SHATTERED_ECHO.get(), host.level, 0.5, 64, 2.5);
        striker.setUnusual(false);
        striker.m_6710_(host.player);
        for (int t = 0; t < 100 && host.player.m_21223_() == 20f; t++) host.tick(1);
        assertTrue(host.player.m_21223_() < 20f);
        // No projectile exists, so the plain echo's damage came without shooting.
        assertTrue(all(EchoProjectile.class).isEmpty());
    }

    @Test
    void breachHeartSpawnsWavesUntilDeactivated() {
        victim.m_143403_(GameType.SPECTATOR);
        EnigmaWitherCrystal heart = host.spawn(EntityRegistry.BREACH_HEART.get(), host.level, 0.5, 64, 0.5);
        BlightNode north = host.spawn(EntityRegistry.BLIGHT_NODE.get(), host.level, 0.5, 64, -5.5);
        BlightNode south = host.spawn(EntityRegistry.BLIGHT_NODE.get(), host.level, 0.5, 64, 6.5);
        host.player.m_6021_(5.5, 64, 0.5);

        // After 600 ticks the heart must have both nodes and exactly one echo, for the one player
        // who is not a spectator.
        host.tick(600);
        assertEquals(2, heart.getNodes().size());
        assertEquals(1, all(ShatteredEcho.class).size(), "one echo for one player");
        assertFalse(heart.isVulnerable());

        // The player sets an Anchor of Source down between them: it cleanses the nodes, then the heart.
        ItemStack anchor = new ItemStack(ItemRegistry.ANCHOR_OF_SOURCE.get());
        // The anchor is used on the block at (2, 63, 0), between the heart and the nodes.
        host.use(new BlockPos(2, 63, 0), anchor);
        // Ticks for at most 2000 ticks, stopping as soon as the heart is dormant.
        for (int t = 0; t < 2000 && !heart.isDormant(); t++) host.tick(1);
        assertTrue(north.isDormant() && south.isDormant());
        assertTrue(heart.isDormant());
        List<ItemStack> drops = all(ItemEntity.class).stream().map(ItemEntity::m_32055_).toList();
        // The drop check covers all item entities in the level, not only those near the heart.
        assertTrue(drops.stream().anyMatch(s -> s.m_41720_() == ItemRegistry.TANGLED_ECHO.get()));
        // Every echo alive after 700 more ticks must be one that was already in this set. Echoes
        // may die, but no new one may appear.
        Set<Entity> before = new HashSet<>(all(ShatteredEcho.class));
        host.tick(700);
        assertTrue(before.containsAll(all(ShatteredEcho.class)), "no waves while dormant");
    }

    @Test
    void riftGivesEtherToADistributor() {
        BlockPos distributor = new BlockPos(0, 64, 0);
        host.level.m_46597_(distributor, BlockRegistry.ETHER_DISTRIBUTOR.get().m_49966_());
        // Using the lens on the distributor puts it in, which the next assertion checks through
        // the tile.
        host.use(distributor, new ItemStack(ItemRegistry.ENIGMA_LENS.get()));
        EtherDistributorTile tile = (EtherDistributorTile) host.level.m_7702_(distributor);
        assertEquals(ItemRegistry.ENIGMA_LENS.get(), tile.getItemStack().m_41720_());

        // A filled Enigma Anchor releases its rift 3 blocks above the block beside the clicked face.
        ItemStack anchor = new ItemStack(ItemRegistry.ENIGMA_ANCHOR.get());
        CompoundTag rift = new CompoundTag();
        // A full rift: 100 ether out of a maximum of 100, size 1, stored on the anchor under
        // "RiftData".
        rift.m_128405_("ether", 100);
        rift.m_128405_("max_ether", 100);
        rift.m_128405_("size", 1);
        anchor.m_41784_().m_128365_("RiftData", rift);
        host.use(new BlockPos(0, 63, 1), anchor);
        EnigmaRift spawned = all(EnigmaRift.class).get(0);

        host.tick(100);
        int given = EtherUtils.getEther(tile.getItemStack());
        assertTrue(given > 0, "the lens filled");
        // The rift loses twice what the lens gained, with integer division. For example, a lens at
        // 40 leaves the rift at 80, and a lens at 41 also gives 80.
        assertEquals(100 - given / 2, spawned.getEther());
    }
}
