/*
 * Tests player freezing near an ice source block, and the ice spread that IceFreezeHandler.start
 * begins. Freezing is read through the player capability's freezing time and checked against
 * health over fixed tick spans. The spread test starts a spread on the floor, then in the Ethera
 * lands, and checks the ground near each start and well beyond it. Each test gets a new Host,
 * which stop shuts down afterwards.
 */
package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.handlers.IceFreezeHandler;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;
import it.callefen.etheria.tiles.IceSourceTile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Freezing near ice sources, and the ice spread IceFreezeHandler runs from its start. */
class ColdTest {
    private static final BlockPos SOURCE = new BlockPos(3, 64, 0);

    private Host host;

    @BeforeEach
    void start() { host = new Host(); }

    @AfterEach
    void stop() { host.stop(); }

    private int freezing() {
        return CapabilityRegistry.getCap(host.player).getFreezingTime();
    }

    @Test
    void nearAnIceSourceFreezeRisesAndHurts() {
        host.level.m_46597_(SOURCE, BlockRegistry.ICE_SOURCE.get().m_49966_());
        float health = host.player.m_21223_();
        host.tick(100);
        // After 100 ticks freezing has not yet reached the damage threshold, so health is
        // unchanged.
        assertEquals(health, host.player.m_21223_(), "no damage below the threshold");
        host.tick(80);
        // After 180 ticks in total, freezing sits at the cap of 140, and the player's own value
        // read next must match it.
        assertEquals(140, freezing(), "capped at 140");
        assertEquals(140, host.player.m_146888_());
        assertTrue(host.player.m_21223_() < health, "frozen players are hurt");
        float capped = host.player.m_21223_();
        // Forty more ticks at the cap must keep lowering health.
        host.tick(40);
        assertTrue(host.player.m_21223_() < capped, "and hurt while they stay at the cap");

        // The source is replaced, after which freezing must fall by at least 30, from 140 to 110
        // or below, within 40 ticks.
        host.level.m_46597_(SOURCE, Blocks.f_50016_.m_49966_());
        host.tick(40);
        assertTrue(freezing() <= 110, "freeze falls away from the source, was " + freezing());
    }

    @Test
    void aThawingIceSourceDoesNotFreeze() {
        host.level.m_46597_(SOURCE, BlockRegistry.ICE_SOURCE.get().m_49966_());
        ((IceSourceTile) host.level.m_7702_(SOURCE)).setThawing(1000);
        host.tick(60);
        assertEquals(0, freezing());
    }

    @Test
    void iceSpreadsFromItsStartOverTheGround() {
        BlockPos start = new BlockPos(-4, 64, -4);
        // The predicate never matches any state, and the last argument is 3.
        IceFreezeHandler.start(host.level, start, state -> false, 3);
        host.tick(100);

        assertTrue(isIce(host.level.m_8055_(start.m_7495_())), "the ground under the start freezes");
        // (-4, 63, -2) is two blocks from the start along z, while (4, 63, 4) is eight blocks away
        // in both x and z and must keep its block.
        assertTrue(isIce(host.level.m_8055_(new BlockPos(-4, 63, -2))), "and the ground around it");
        assertEquals(Blocks.f_50069_, host.level.m_8055_(new BlockPos(4, 63, 4)).m_60734_(), "not beyond its distance");

        // A start in the Ethera lands freezes the ground there.
        host.inEthera();
        // The Ethera start is at y 200, and the ground under it must freeze within 10 ticks.
        BlockPos lands = new BlockPos(-4, 200, -4);
        IceFreezeHandler.start(host.level, lands, state -> false, 3);
        host.tick(10);
        assertTrue(isIce(host.level.m_8055_(lands.m_7495_())), "the ground under a start in the Ethera lands freezes");
    }

    private static boolean isIce(BlockState state) {
        return state.m_60713_(Blocks.f_50354_) || state.m_60713_(Blocks.f_50568_);
    }
}
