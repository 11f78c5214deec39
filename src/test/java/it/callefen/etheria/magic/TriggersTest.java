/*
 * Covers two server-side triggers, each test on a fresh Host with the connection's packet log
 * cleared. Structure tests place a structure start by hand at chunk 0, 0 over a chosen box, tick
 * the server and then read star unlocks, toast packets sent to the player and advancements. The
 * radius test logs in two more players with the book gift switched off and calls
 * AchievementHandler directly.
 */
package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.handlers.AchievementHandler;
import it.callefen.etheria.magemicon.utils.StarUtils;
import it.callefen.etheria.network.packets.AddToastPacket;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.network.LocalConnection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The artifacts trigger of the pyro and cryo dungeons, and the advancements AchievementHandler awards. */
class TriggersTest {
    private Host host;

    @BeforeEach
    void start() {
        host = new Host();
        // Clearing the log here means toasts counts only packets sent during the test itself.
        LocalConnection.clearSent();
    }

    @AfterEach
    void stop() { host.stop(); }

    /** World generation placed a start of the structure over the box. */
    private void placeStructure(String id, BoundingBox box) {
        // Looks the structure up by etheria id in the level's registry; the assert fails plainly
        // if the id is not registered instead of failing later.
        Structure structure = host.level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(new ResourceLocation("etheria", id));
        assertNotNull(structure, "etheria:" + id + " is a registered structure");
        // The start is added to the level's structure manager as world generation would, with the
        // given box as its bounds.
        host.level.m_215010_().addStart(new StructureStart(structure, new ChunkPos(0, 0), box));
    }

    private long toasts() {
        // Counts AddToastPacket messages sent to the Host's player only, ignoring other packets
        // and players.
        return LocalConnection.sent().stream().filter(p -> p.message() instanceof AddToastPacket && p.player() == host.player).count();
    }

    @Test
    void standingInAPyroStructureUnlocksTheArtifactsStarOnceWithAToast() {
        // This box spans x and z from -8 to 8 and y from 60 to 80, so it holds the player standing
        // at 0.5, 64, 0.5.
        placeStructure("pyro", new BoundingBox(-8, 60, -8, 8, 80, 8));
        assertFalse(StarUtils.isStarUnlocked(host.player, "artifacts"));

        // 101 ticks are enough here for the trigger to have run with the player inside.
        host.tick(101);
        assertTrue(StarUtils.isStarUnlocked(host.player, "artifacts"));
        assertEquals(1, toasts());
        Advancement dungeons = host.server.m_129889_().m_136041_(new ResourceLocation("etheria", "dungeons"));
        assertTrue(host.player.m_8960_().m_135996_(dungeons).m_8193_(), "and the dungeons advancement");

        // A further 100 ticks inside the structure must not send a second toast.
        host.tick(100);
        assertEquals(1, toasts(), "only the first entry sends the toast");
    }

    @Test
    void standingOutsideTheStructureFiresNothing() {
        // The cryo box starts at x and z 100, far from the player, so no trigger fires.
        placeStructure("cryo", new BoundingBox(100, 60, 100, 120, 80, 120));
        host.tick(101);
        assertFalse(StarUtils.isStarUnlocked(host.player, "artifacts"));
        assertEquals(0, toasts());
    }

    @Test
    void advancementsAreAwardedOnlyToPlayersInTheRadius() {
        // Logging in with the book gift on would award magemicon, as the first-join book test
        // shows, so it is switched off to keep both players without it before the call.
        EtheriaConfig.COMMON.giveBookOnStart.set(false);
        ServerPlayer near, far;
        try {
            near = GameHost.logIn(host.server, "Near", 0);
            far = GameHost.logIn(host.server, "Far", 0);
        } finally {
            EtheriaConfig.COMMON.giveBookOnStart.set(true);
        }
        // Far is moved 40 blocks along x from the centre used below, well outside the radius of
        // 10.
        far.m_6021_(40.5, 64, 0.5);
        Advancement magemicon = host.server.m_129889_().m_136041_(new ResourceLocation("etheria", "magemicon"));
        assertNotNull(magemicon);

        // Only Near, still within 10 of 0.5, 64, 0.5, should get the advancement.
        AchievementHandler.grantAdvancementInRadius(host.level, new Vec3(0.5, 64, 0.5), 10, "magemicon");

        assertTrue(near.m_8960_().m_135996_(magemicon).m_8193_());
        assertFalse(far.m_8960_().m_135996_(magemicon).m_8193_());
    }
}
