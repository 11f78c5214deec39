/*
 * Tests sealed relics, artifact XP and levels, set bonuses, etheric mobs and relic drops through
 * the same entry points play uses: using a relic, sending SlotChangePacket through Networking, and
 * posting MobSpawnEvent.FinalizeSpawn for freshly spawned echoes. Results are read back as stars,
 * stats, level and XP through ArtifactStatsManager, as movement speed attributes, and as sealed
 * relics dropped near a killed mob. Helpers find the first inventory slot holding an artifact and
 * tag a stack with the slot index that the server side reads. Each test gets a new Host, which
 * stop shuts down afterwards.
 */
package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.artifacts.ArtifactStatsManager;
import it.callefen.etheria.entities.ShatteredEcho;
import it.callefen.etheria.items.ArtifactItem;
import it.callefen.etheria.network.Networking;
import it.callefen.etheria.network.packets.SlotChangePacket;
import it.callefen.etheria.registry.EntityRegistry;
import it.callefen.etheria.registry.ItemRegistry;

import java.util.List;

import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sealed relics, artifact XP and levels, set bonuses, etheric mobs and their relic drops. */
class ArtifactsTest {
    private Host host;

    @BeforeEach
    void start() { host = new Host(); }

    @AfterEach
    void stop() { host.stop(); }

    private ItemStack artifactAt(int slot) {
        return host.player.m_150109_().m_8020_(slot);
    }

    /** The first inventory slot holding an artifact, or -1. */
    private int artifactSlot() {
        // Scans slots in order, so the lowest index holding an artifact wins.
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++)
            if (artifactAt(i).m_41720_() instanceof ArtifactItem) return i;
        return -1;
    }

    /** The client's copy of a stack, marked with the slot the screen took it from. */
    private static ItemStack marked(ItemStack stack, String key, int slot) {
        ItemStack copy = stack.m_41777_();
        // The slot index is stored as an int under the given key, one key for each of the two
        // stacks a packet carries.
        copy.m_41784_().m_128405_(key, slot);
        return copy;
    }

    @Test
    void sealedRelicUseGivesAnArtifactWithItsStars() {
        // Two relics in the stack, so one use must leave exactly one.
        ItemStack relic = new ItemStack(ItemRegistry.SEALED_RELIC.get(), 2);
        ArtifactStatsManager.setStars(relic, 4);

        host.use(relic);

        assertEquals(1, relic.m_41613_(), "one relic is opened");
        int slot = artifactSlot();
        assertTrue(slot >= 0, "an artifact is given");
        ItemStack artifact = artifactAt(slot);
        assertEquals(4, ArtifactStatsManager.getStars(artifact));
        assertEquals(1, ArtifactStatsManager.getMainStats(artifact).size());
        // Four stars give one main stat and four secondary stats.
        assertEquals(4, ArtifactStatsManager.getSecondaryStats(artifact).size(), "one secondary stat per star");
    }

    @Test
    void feedingAnArtifactGivesXpAndLevels() {
        ItemStack artifact = ArtifactStatsManager.init(new ItemStack(ItemRegistry.ZEPHYR_CLOAK.get()));
        host.player.m_150109_().m_6836_(1, artifact);
        host.player.m_150109_().m_6836_(2, new ItemStack(ItemRegistry.ETHER_CORE.get(), 3));
        float mainBefore = ArtifactStatsManager.getMainStats(artifact).values().iterator().next();

        // Sends the artifact from slot 1 and the cores from slot 2, each tagged with its own slot
        // key, as the feeding screen would.
        Networking.sendToServer(new SlotChangePacket(1, 0, marked(artifact, "etheria$slot_id", 1), marked(artifactAt(2), "etheria$slot_id_2", 2)));

        ItemStack fed = artifactAt(1);
        // 120 XP: level 1 needs 75, level 2 needs 100, so level 2 with 45 XP.
        assertEquals(2, ArtifactStatsManager.getLevel(fed));
        assertEquals(45, ArtifactStatsManager.getXp(fed));
        assertTrue(ArtifactStatsManager.getMainStats(fed).values().iterator().next() > mainBefore, "stats follow the level");
        // Three cores become two: one core is spent, and it supplies the 120 XP.
        assertEquals(2, artifactAt(2).m_41613_(), "one core is used");
    }

    @Test
    void twoAeroArtifactsGiveTheSpeedBonusUntilOneIsTakenOff() {
        double base = host.player.m_21133_(Attributes.f_22279_);
        for (int i = 0; i < 2; i++) {
            ItemStack artifact = ArtifactStatsManager.init(new ItemStack(i == 0 ? ItemRegistry.ZEPHYR_CLOAK.get() : ItemRegistry.BREEZE_SHELL.get()));
            host.player.m_150109_().m_6836_(5, artifact);
            // Each artifact goes through slot 5 and is sent with slot tag 0 or 1, so both end up
            // equipped and slot 5 is left empty.
            Networking.sendToServer(new SlotChangePacket(5, 29, marked(artifact, "etheria$slot_id", i), ItemStack.f_41583_));
        }
        assertTrue(artifactAt(5).m_41619_(), "equipped artifacts leave the inventory");
        host.tick(1);
        // With two aero artifacts on, speed must be exactly 1.1 times the base.
        assertEquals(base * 1.1, host.player.m_21133_(Attributes.f_22279_), 1e-6, "aero 2: +10% speed");

        Networking.sendToServer(new SlotChangePacket(1, 28, ItemStack.f_41583_, ItemStack.f_41583_));
        host.tick(40);
        // After one artifact is taken off and 40 ticks pass, speed is back to base, because a
        // single aero artifact gives no bonus.
        assertEquals(base, host.player.m_21133_(Attributes.f_22279_), 1e-6);
        assertTrue(artifactSlot() >= 0, "the unequipped artifact comes back");
    }

    /** Spawns echoes the way the host finalizes a natural spawn, until one comes out etheric. */
    private ShatteredEcho ethericEcho() {
        // At the 10% chance named in the failure message, missing 400 times in a row has a
        // probability of 0.9^400, about 4.5e-19.
        for (int i = 0; i < 400; i++) {
            ShatteredEcho echo = host.spawn(EntityRegistry.SHATTERED_ECHO.get(), 4.5, 64, 0.5);
            MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(echo, host.level, 4.5, 64, 0.5,
                    new DifficultyInstance(Difficulty.NORMAL, 0, 0, 0), MobSpawnType.NATURAL, null, null));
            // The persistent "etheria$etheric" flag is how an etheric mob is recognised.
            if (echo.getPersistentData().m_128471_("etheria$etheric")) return echo;
            // Non-etheric echoes are removed so they play no part in the drop checks.
            echo.m_146870_();
        }
        throw new AssertionError("no etheric mob in 400 spawns at 10%");
    }

    @Test
    void ethericMobHasMoreHealthAndDropsASealedRelicWhenAPlayerKillsIt() {
        ShatteredEcho echo = ethericEcho();
        double base = echo.m_21172_(Attributes.f_22276_);
        // An etheric mob's maximum health is 1.5 times its base attribute, and it spawns at that
        // full value.
        assertEquals(base * 1.5, echo.m_21233_(), 1e-4);
        assertEquals(echo.m_21233_(), echo.m_21223_(), 1e-4);

        // 1000 damage from a source tied to the player kills the echo outright.
        echo.m_6469_(host.player.m_269291_().m_269075_(host.player), 1000F);

        // Looks for sealed relic items within the echo's bounding box grown by 3.
        List<ItemEntity> relics = host.level.m_45976_(ItemEntity.class, echo.m_20191_().m_82400_(3)).stream()
                .filter(e -> e.m_32055_().m_150930_(ItemRegistry.SEALED_RELIC.get())).toList();
        assertEquals(1, relics.size());
        int stars = ArtifactStatsManager.getStars(relics.get(0).m_32055_());
        assertTrue(stars >= 1 && stars <= 3, "surface kills roll 1 to 3 stars, got " + stars);
    }

    @Test
    void mobsKilledByNoPlayerDropNoRelic() {
        ShatteredEcho echo = ethericEcho();
        // The damage source comes from the level, not from any player, so no relic may drop.
        echo.m_6469_(host.level.m_269111_().m_269264_(), 1000F);
        assertTrue(host.level.m_45976_(ItemEntity.class, echo.m_20191_().m_82400_(3)).stream()
                .noneMatch(e -> e.m_32055_().m_150930_(ItemRegistry.SEALED_RELIC.get())));
    }
}
