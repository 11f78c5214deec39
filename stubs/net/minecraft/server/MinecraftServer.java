// Stand-in for Minecraft 1.20.1: net.minecraft.server.MinecraftServer (levels by dimension key, the player list, advancements, commands; tick runs queued tasks, posts ServerTickEvent and ticks every level).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Use: {@code new MinecraftServer()}, add the levels with {@link #addLevel}, call {@link #startServer()}
 * (sets the current server, posts ServerAboutToStartEvent, LevelEvent.Load for each level, builds the
 * commands - which posts RegisterCommandsEvent - and posts the starting/started events), log players in with {@code m_6846_().placeNewPlayer(player)}, then call
 * {@link #tickServer()} once per game tick; {@link #stopServer()} at the end.
 */
public class MinecraftServer implements Executor {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private StructureTemplateManager structureManager;
    private LootDataManager lootData;
    private int tickCount;
    private boolean running;

    public MinecraftServer() {}

    /** Adds a level under its dimension key (ServerLevel.m_46472_()); LevelEvent.Load is posted once the server runs. */
    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
        if (running) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel m_129783_() {
        ServerLevel overworld = levels.get(Level.f_46428_);
        return overworld != null ? overworld : levels.values().stream().findFirst().orElse(null);
    }

    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    public PlayerList m_6846_() { return playerList; }

    public ServerAdvancementManager m_129889_() { return advancements; }

    public Commands m_129892_() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    /** A command source for the console (permission 4, in the overworld). */
    public CommandSourceStack m_129893_() { return CommandSourceStack.forServer(this, m_129783_()); }

    public StructureTemplateManager m_236738_() {
        if (structureManager == null) structureManager = new StructureTemplateManager();
        return structureManager;
    }

    public LootDataManager m_278653_() {
        if (lootData == null) lootData = new LootDataManager();
        return lootData;
    }

    public void startServer() {
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(this));
        running = true;
        for (ServerLevel level : new ArrayList<>(levels.values())) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        m_129892_();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (var player : List.copyOf(playerList.m_11314_())) playerList.m_11286_(player);
        for (ServerLevel level : new ArrayList<>(levels.values())) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Runs the task on the next tick (or now when called from a tick). */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /**
     * One game tick: queued tasks, ServerTickEvent START, each level between LevelTickEvent START and
     * END (the level tick runs its block-entity tickers and entity ticks), ServerTickEvent END.
     */
    public void tickServer() {
        runAllTasks();
        ++tickCount;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.m_8793_(() -> true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        runAllTasks();
    }
}
