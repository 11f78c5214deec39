package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.capability.EtheriaCapability;
import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.events.EtheriaAnalytics;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;

import java.net.SocketPermission;
import java.net.URLPermission;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Telemetry stays off unless the config turns it on. While these tests run, every connection or
 * name lookup beyond the loopback is refused and recorded, so no test reaches an outside address.
 */
class AnalyticsTest {
    /** Refuses and records network access to any host but the loopback; allows everything else. */
    private static final class NoNetwork extends SecurityManager {
        final List<String> refused = new CopyOnWriteArrayList<>();

        @Override
        public void checkPermission(Permission p) {
            String host = p instanceof SocketPermission ? p.getName() : p instanceof URLPermission ? p.getName().replaceFirst("^[a-z]+://", "") : null;
            if (host == null || host.startsWith("localhost") || host.startsWith("127.") || host.startsWith("[::1]") || host.startsWith("::1")) return;
            refused.add(p.getName());
            throw new SecurityException("no network in tests: " + p.getName());
        }

        @Override
        public void checkPermission(Permission p, Object context) {
            checkPermission(p);
        }
    }

    private static NoNetwork guard;

    @BeforeAll
    static void noNetwork() {
        try {
            guard = new NoNetwork();
            System.setSecurityManager(guard);
        } catch (UnsupportedOperationException e) {
            guard = null;
        }
    }

    @AfterAll
    static void network() {
        if (guard != null) System.setSecurityManager(null);
    }

    private Host host;

    @BeforeEach
    void start() {
        host = new Host();
        if (guard != null) guard.refused.clear();
    }

    @AfterEach
    void stop() {
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(false);
        host.stop();
    }

    private EtheriaCapability cap() {
        return CapabilityRegistry.getCap(host.player);
    }

    private List<String> refusedAfterAWhile(boolean expectSome) throws InterruptedException {
        for (int i = 0; i < 30 && expectSome && guard.refused.isEmpty(); i++) Thread.sleep(100);
        if (!expectSome) Thread.sleep(500);
        return guard.refused;
    }

    @Test
    void offByDefaultAndNothingIsSentWhileOff() throws InterruptedException {
        assertFalse(EtheriaConfig.COMMON.ENABLE_ANALYTICS.getDefault(), "off unless the config turns it on");
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(false);

        BlockPos ore = new BlockPos(2, 64, 2);
        host.level.m_46597_(ore, BlockRegistry.ETHER_ORE.get().m_49966_());
        host.player.f_8941_.m_9280_(ore);
        EtheriaAnalytics.onRitualCompleted(host.player);
        host.inEthera();
        host.level.m_46597_(new BlockPos(0, 19, 0), Blocks.f_50069_.m_49966_());
        host.player.m_6021_(0.5, 20, 0.5);
        host.tick(41);

        assertFalse(cap().isMetricFirstEtherMined() || cap().isMetricFirstRitualDone() || cap().isMetricCradleEntered() || cap().isMetricAbyssReached(),
                "no milestone is recorded as sent");
        if (guard != null) assertEquals(List.of(), refusedAfterAWhile(false), "no connection is attempted");
    }

    @Test
    void turnedOnAMilestoneIsSentOnce() throws InterruptedException {
        Assumptions.assumeTrue(guard != null, "the send is only attempted where it can be refused");
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(true);

        EtheriaAnalytics.onRitualCompleted(host.player);
        assertTrue(cap().isMetricFirstRitualDone());
        assertFalse(refusedAfterAWhile(true).isEmpty(), "the send was attempted (and refused)");
        guard.refused.clear();

        EtheriaAnalytics.onRitualCompleted(host.player);
        assertEquals(List.of(), refusedAfterAWhile(false), "a milestone is sent only once");
    }
}
