// Stand-in for Minecraft 1.20.1: net.minecraft.server.Main (the dedicated server's console: boots the mods, creates the levels, logs one operator in, ticks 20 times a second and runs standard input's commands as that player).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.GameHost;
import net.minecraftforge.fml.loading.MixinLauncher;

/**
 * Arguments (all optional): {@code --player NAME} (default Dev), {@code --seed N} (default 0).
 * Each line of standard input is a command run as the player at the start of the next tick;
 * everything the player receives (command feedback included) is printed as {@code [NAME] text}.
 * {@code stop} or the end of input stops the server.
 */
public class Main {
    private static volatile boolean stopRequested;

    public static void main(String[] args) throws InterruptedException {
        // The mod launcher's start: the game runs in its class loader, with the mixins applied.
        if (!MixinLauncher.isGameLoader(Main.class.getClassLoader())) {
            MixinLauncher.launch(Main.class.getName(), args);
            return;
        }
        String name = "Dev";
        long seed = 0L;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--player")) name = args[++i];
            else if (args[i].equals("--seed")) seed = Long.parseLong(args[++i]);
        }

        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        long start = System.nanoTime();
        MinecraftServer server = GameHost.startServer(seed);
        ServerPlayer player = GameHost.logIn(server, name, 4);
        StringBuilder levels = new StringBuilder();
        for (ServerLevel level : server.m_129785_()) levels.append(levels.length() == 0 ? "" : ", ").append(level.m_46472_().m_135782_());
        System.out.println("Levels: " + levels);
        System.out.printf("Done (%.3fs)! %s joined the game (operator). Type commands, e.g. /etheria ..., or stop.%n",
                (System.nanoTime() - start) / 1e9, name);

        Thread reader = new Thread(() -> readCommands(server, player), "Server console handler");
        reader.setDaemon(true);
        reader.start();

        List<Component> received = player.receivedMessages;
        int printed = 0;
        long next = System.nanoTime();
        try {
            while (!stopRequested) {
                server.tickServer();
                for (; printed < received.size(); printed++) System.out.println("[" + name + "] " + text(received.get(printed)));
                System.out.flush();
                next += 50_000_000L;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                else next = System.nanoTime();
            }
        } finally {
            System.out.println("Stopping the server");
            server.stopServer();
        }
    }

    /** A message as printed: a translatable part (the stand-in has no translations) is its key followed by its arguments. */
    private static String text(Component c) {
        StringBuilder b = new StringBuilder(c.getContentsText());
        if (c instanceof MutableComponent m && m.getArgs().length > 0)
            b.append(Arrays.stream(m.getArgs()).map(a -> a instanceof Component x ? text(x) : String.valueOf(a)).collect(Collectors.joining(", ", " [", "]")));
        for (Component sibling : c.m_7360_()) b.append(text(sibling));
        return b.toString();
    }

    /** Queues each line as a task of the server (run at the start of the next tick); stop and the end of input queue the stop. */
    private static void readCommands(MinecraftServer server, ServerPlayer player) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String command = line.trim();
                if (command.isEmpty()) continue;
                if (command.equals("stop") || command.equals("/stop")) break;
                server.execute(() -> {
                    CommandSourceStack source = CommandSourceStack.forPlayer(player, player.permissionLevel);
                    server.m_129892_().performPrefixedCommand(source, command);
                });
            }
        } catch (IOException e) {
            System.err.println("Console input failed: " + e);
        }
        server.execute(() -> stopRequested = true);
    }
}
