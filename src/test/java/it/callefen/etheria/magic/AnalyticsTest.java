/*
 * Starts an HTTP listener on a free loopback port and points the etheria.analytics.endpoint system
 * property at its /track path. Each request is recorded as one string of method, content type and
 * body. The tests set the analytics config flag and trigger milestones by having the player mine
 * ether ore or by calling EtheriaAnalytics.onRitualCompleted. They then compare the recorded
 * strings with the exact expected JSON lines. Sends arrive on other threads, so posts waits until
 * enough have come in. The property is set before the Host is built, and teardown puts back the
 * flag and the property before stopping the listener.
 */
package it.callefen.etheria.magic;

import static org.junit.jupiter.api.Assertions.*;

import it.callefen.etheria.config.EtheriaConfig;
import it.callefen.etheria.events.EtheriaAnalytics;
import it.callefen.etheria.registry.BlockRegistry;
import it.callefen.etheria.registry.CapabilityRegistry;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Telemetry is on by default and posts each first milestone once, as JSON, to the address the
 * etheria.analytics.endpoint property names: here a listener on this machine.
 */
class AnalyticsTest {
    /**
     * A copy-on-write list, because the listener's handler threads add to it while the test thread
     * reads it.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    private HttpServer listener;
    private String endpoint;
    private boolean enabled;
    private Host host;

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system choose a free port, which the endpoint below reads back. A
        // backlog of 0 leaves the queue size to the system default.
        listener = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        listener.createContext("/track", exchange -> {
            posted.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Status 204 with length -1 means no response body is sent.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        listener.start();
        // setProperty returns the previous value, which is kept for stop. If there was none, stop
        // leaves this test's value in place.
        endpoint = System.setProperty("etheria.analytics.endpoint", "http://127.0.0.1:" + listener.getAddress().getPort() + "/track");
        host = new Host();
        // The tests change this flag, so its starting value is saved for stop to restore.
        enabled = EtheriaConfig.COMMON.ENABLE_ANALYTICS.get();
    }

    @AfterEach
    void stop() {
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(enabled);
        host.stop();
        if (endpoint != null) System.setProperty("etheria.analytics.endpoint", endpoint);
        listener.stop(0);
    }

    private void mineEtherOre(int x) {
        BlockPos ore = new BlockPos(x, 64, 2);
        host.level.m_46597_(ore, BlockRegistry.ETHER_ORE.get().m_49966_());
        // Places an ether ore at (x, 64, 2) and has the player break it, which is how the tests
        // trigger the mining milestone.
        host.player.f_8941_.m_9280_(ore);
    }

    /** The posts, once at least n have come in (the sends are asynchronous). */
    private List<String> posts(int n) throws InterruptedException {
        // Waits up to 100 × 50 ms, about five seconds. If fewer than n posts have arrived by then,
        // it returns what it has and the caller's equality check fails.
        for (int i = 0; i < 100 && posted.size() < n; i++) Thread.sleep(50);
        return posted;
    }

    private static String post(String event) {
        // The whole line must match: method, content type, then the JSON body with this key order
        // and no spaces, ending with the running game's version.
        return String.format("POST application/json {\"event\":\"%s\",\"mod_version\":\"0.4.6\",\"mc_version\":\"%s\"}",
                event, SharedConstants.m_183709_().m_132493_());
    }

    @Test
    void onByDefaultAFirstMilestoneIsPostedOnce() throws InterruptedException {
        assertTrue(EtheriaConfig.COMMON.ENABLE_ANALYTICS.getDefault(), "on unless the config turns it off");
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(true);

        mineEtherOre(2);
        // A second ore mined by the same player must not produce a second first_ether_mined post.
        mineEtherOre(3);
        assertTrue(CapabilityRegistry.getCap(host.player).isMetricFirstEtherMined());
        // A later milestone marks the end: a post for the second ore, sent earlier, would come in with it.
        EtheriaAnalytics.onRitualCompleted(host.player);
        // Sorted, because the two posts can arrive in either order.
        assertEquals(List.of(post("first_ether_mined"), post("first_ritual_done")), posts(2).stream().sorted().toList());
    }

    @Test
    void nothingIsSentWhileTheConfigTurnsItOff() throws InterruptedException {
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(false);

        mineEtherOre(2);
        EtheriaAnalytics.onRitualCompleted(host.player);
        // Neither milestone flag may be set while sending is off, so each one can still count as a
        // first later.
        assertFalse(CapabilityRegistry.getCap(host.player).isMetricFirstEtherMined() || CapabilityRegistry.getCap(host.player).isMetricFirstRitualDone(),
                "no milestone is recorded as sent");

        // Turned on, the milestone is still a first one and is the only post.
        EtheriaConfig.COMMON.ENABLE_ANALYTICS.set(true);
        mineEtherOre(3);
        // posts(1) returns once one post has arrived. The list must then hold exactly that one.
        assertEquals(List.of(post("first_ether_mined")), posts(1));
    }
}
