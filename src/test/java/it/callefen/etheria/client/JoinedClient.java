/*
 * Starts a server through GameHost, joins a client player to it and keeps both sides' handles for
 * tests. tick advances both sides in lockstep, and stop shuts them down, client first.
 */
package it.callefen.etheria.client;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.GameHost;

/** Client dist: a started server whose player "Dev" is this client's player (skips the test elsewhere). */
final class JoinedClient {
    final MinecraftServer server;
    final ServerPlayer serverPlayer;
    final ServerLevel serverLevel;
    final Minecraft mc;
    final LocalPlayer player;
    final ClientLevel level;

    JoinedClient() {
        // Outside the client dist the test is aborted as skipped before any server starts.
        assumeTrue(FMLEnvironment.dist == Dist.CLIENT, "client dist only");
        server = GameHost.startServer(0L);
        serverPlayer = GameHost.joinClient(server, "Dev", 4);
        serverLevel = serverPlayer.m_284548_();
        mc = Minecraft.m_91087_();
        // Read after joining, so these are the joined player's client-side player and level.
        player = mc.f_91074_;
        level = mc.f_91073_;
    }

    /** One client tick, then one server tick. */
    void tick(int ticks) {
        // In each round the client ticks first, then the server.
        for (int i = 0; i < ticks; i++) {
            mc.m_91398_();
            server.tickServer();
        }
    }

    void stop() {
        mc.m_91152_(null);
        server.stopServer();
    }
}
