/*
 * Each test gets its own server, started before it and stopped after it. Tests log a player in,
 * apply the same changes through change, and compare the capability before and after a logout, a
 * restart, a respawn, a load of old-format data and a client sync. Saved tags are compared through
 * saved, which drops the spell entries; entity capabilities are compared by equals.
 */
package it.callefen.etheria.capability;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.magic.elements.Element;
import it.callefen.etheria.magic.elements.ElementsUtils;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.registry.EntityRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.GameHost;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The player's and entity's capabilities: saved with the player, copied on death, synced to the client. */
class CapabilityTest {
    /**
     * Replaced during the restart test, so that stop always shuts down whichever server is
     * current.
     */
    private MinecraftServer server;

    @BeforeEach
    void start() {
        server = GameHost.startServer(0L);
    }

    @AfterEach
    void stop() {
        server.stopServer();
    }

    private static EtheriaCapability cap(Player player) {
        // A missing capability fails the test with an exception instead of giving an empty value.
        return player.getCapability(CapabilityRegistry.ETHERIA).orElseThrow(IllegalStateException::new);
    }

    private static EntityCapability entityCap(Player player) {
        return player.getCapability(CapabilityRegistry.ENTITY).orElseThrow(IllegalStateException::new);
    }

    /**
     * The saved form of the capability without the spell entries: loading adds an entry for every
     * known spell, which a player's capability lacks until it was first loaded.
     */
    private static CompoundTag saved(EtheriaCapability cap) {
        // The two spell keys are removed so the before and after tags compare equal even though
        // loading adds spell entries.
        CompoundTag tag = cap.serializeNBT();
        tag.m_128473_("spells");
        tag.m_128473_("cooldownSpells");
        return tag;
    }

    /** Changes both capabilities of the player the way play does: element, star, Kor Lunar, enigma and cryo. */
    private static void change(ServerPlayer player) {
        ElementsUtils.setElement(player, "pyro");
        StarUtils.unlockStarById(player, "ether", true);
        cap(player).setKorLunar(3);
        entityCap(player).setEnigma(42);
        entityCap(player).addElement(Element.CRYO, 60);
    }

    @Test
    void savedWithThePlayerAndLoadedBackOnLoginAndAfterARestart() {
        // The same name is used for every login so the data saved under that player is found
        // again.
        ServerPlayer player = GameHost.logIn(server, "Dev", 4);
        change(player);
        // before is a tag snapshot. entityBefore is the live capability object, so the asserts
        // below depend on its equals comparing contents.
        CompoundTag before = saved(cap(player));
        EntityCapability entityBefore = entityCap(player);
        // Logging out saves the player; the next login with the same name loads that data.
        server.m_6846_().m_11286_(player);

        ServerPlayer loaded = GameHost.logIn(server, "Dev", 4);
        assertEquals(before, saved(cap(loaded)), "kept through a logout");
        assertEquals(entityBefore, entityCap(loaded));
        // Restarts with the same seed, so the player is read back from the saved playerdata.
        server.stopServer();
        server = GameHost.startServer(0L);
        loaded = GameHost.logIn(server, "Dev", 4);

        assertEquals(before, saved(cap(loaded)), "and through a restart");
        assertEquals(List.of(Element.PYRO), cap(loaded).getActiveElements());
        assertTrue(StarUtils.isStarUnlocked(loaded, "ether"));
        assertEquals(3, cap(loaded).getKorLunar());
        assertEquals(entityBefore, entityCap(loaded));
        assertEquals(42, entityCap(loaded).getEnigma());
        // A second first-join book would raise this count to 2.
        assertEquals(1, loaded.m_150109_().m_18947_(BlockRegistry.MAGEMICON.get()), "the first-join book is not given again");
    }

    @Test
    void livingEntitiesCarryOnlyTheEntityCapabilityAndSaveIt() {
        // The jellyfish must have only the entity capability and the explosion neither, so each
        // assert checks the capability the entity should lack.
        ServerLevel level = server.m_129783_();
        Entity mob = EntityRegistry.SOURCE_JELLYFISH.get().m_20615_(level);
        Entity explosion = EntityRegistry.EXPLOSION.get().m_20615_(level);
        assertFalse(mob.getCapability(CapabilityRegistry.ETHERIA).isPresent());
        assertFalse(explosion.getCapability(CapabilityRegistry.ENTITY).isPresent());

        CapabilityRegistry.getEntityCap(mob).setEnigma(7);
        // The entity is saved into a tag and loaded into a fresh instance, so only the saved data
        // can carry enigma 7 across.
        Entity loaded = EntityRegistry.SOURCE_JELLYFISH.get().m_20615_(level);
        loaded.m_20258_(mob.m_20240_(new CompoundTag()));
        assertEquals(7, CapabilityRegistry.getEntityCap(loaded).getEnigma());
    }

    @Test
    void oldSavesLoadTheirLearnedElementsFromTheOldKey() {
        ServerPlayer player = GameHost.logIn(server, "Dev", 4);
        // An old-format tag is built: learnedElements is removed and an elements list with "cryo"
        // and an unknown name is added. Only CRYO must survive the load.
        CompoundTag tag = cap(player).serializeNBT();
        tag.m_128473_("learnedElements");
        ListTag old = new ListTag();
        old.add(StringTag.m_129297_("cryo"));
        old.add(StringTag.m_129297_("unknown"));
        tag.m_128365_("elements", old);

        cap(player).deserializeNBT(tag);

        assertEquals(List.of(Element.CRYO), cap(player).getLearnedElements());
    }

    @Test
    void copiedToTheNewPlayerOnDeath() {
        ServerPlayer player = GameHost.logIn(server, "Dev", 4);
        change(player);
        EtheriaCapability before = cap(player);
        EntityCapability entityBefore = entityCap(player);

        // The respawn gives a new player object, which must receive a copy of the old
        // capabilities.
        ServerPlayer respawned = server.m_6846_().m_11236_(player, false);

        assertNotSame(player, respawned);
        assertEquals(saved(before), saved(cap(respawned)));
        assertTrue(StarUtils.isStarUnlocked(respawned, "ether"));
        // The data is copied, not shared: the respawned player has its own capability object.
        assertNotSame(before, cap(respawned));
        assertEquals(entityBefore, entityCap(respawned));
        assertFalse(player.getCapability(CapabilityRegistry.ETHERIA).isPresent(), "old player's caps stay invalidated");
    }

    @Test
    void clientCopyEqualsTheServersAfterAChange() {
        // Skipped on the server dist, where there is no local client player.
        assumeTrue(FMLEnvironment.dist == Dist.CLIENT, "client dist only");
        ServerPlayer player = GameHost.joinClient(server, "Dev", 4);
        Player local = Minecraft.m_91087_().f_91074_;

        change(player);
        // Both capabilities are sent explicitly before comparing, the player capability whole and
        // the entity capability as its saved tag.
        SyncCapabilityManager.sync(player);
        SyncCapabilityManager.syncEntity(player, entityCap(player).serializeNBT());

        assertEquals(saved(cap(player)), saved(cap(local)));
        assertTrue(StarUtils.isStarUnlocked(local, "ether"));
        assertEquals(entityCap(player), entityCap(local));
    }
}
