// Stand-in for the game server (Minecraft): a plain replacement so the mod can compile and run here; not the real library.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A server the host drives by hand: add levels, place players through getPlayerList(), run
 * commands through getCommands(), and call runTick(). execute() only queues a task; runTick()
 * (or runAllTasks()) runs the queue on the calling thread.
 */
public class MinecraftServer implements CommandSource, Executor {
    /** The game version reported here and by FabricLoader for the mod "minecraft". */
    public static final String VERSION = "26.2";

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<Component> systemMessages = new ArrayList<>();
    private volatile Thread serverThread = Thread.currentThread();
    private Commands commands;
    private RegistryAccess.Frozen registryAccess = RegistryAccess.builtIn();
    private int tickCount;
    private boolean running;

    // ---- levels ----

    /** Adds (or replaces) a level under its dimension key. */
    public void addLevel(ServerLevel level) {
        synchronized (levels) {
            levels.put(level.dimension(), level);
        }
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        synchronized (levels) {
            ServerLevel level = levels.get(key);
            if (level != null || key == null) {
                return level;
            }
            for (Map.Entry<ResourceKey<Level>, ServerLevel> entry : levels.entrySet()) {
                if (Objects.equals(String.valueOf(entry.getKey()), String.valueOf(key))) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    public Iterable<ServerLevel> getAllLevels() {
        synchronized (levels) {
            return new ArrayList<>(levels.values());
        }
    }

    /** The overworld, or the first level added when there is none. */
    public ServerLevel overworld() {
        ServerLevel overworld = getLevel(Level.OVERWORLD);
        if (overworld != null) {
            return overworld;
        }
        synchronized (levels) {
            return levels.isEmpty() ? null : levels.values().iterator().next();
        }
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    // ---- players and commands ----

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * The command dispatcher. It is made on first use, which fires CommandRegistrationCallback; call
     * it after the mods have registered their callbacks.
     */
    public synchronized Commands getCommands() {
        if (commands == null) {
            commands = new Commands();
        }
        return commands;
    }

    /** A console source: no entity, permission level 4, output to this server's system messages. */
    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, new Vec3(0, 0, 0), level, 4, "Server", this, null);
    }

    // ---- console output ----

    @Override
    public void sendSystemMessage(Component message) {
        synchronized (systemMessages) {
            systemMessages.add(message);
        }
    }

    /** Everything sent to the server console (sendSystemMessage) so far. */
    public List<Component> getSystemMessages() {
        synchronized (systemMessages) {
            return List.copyOf(systemMessages);
        }
    }

    // ---- tasks and ticks ----

    /** Queues the task for the next runTick()/runAllTasks(). */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs queued tasks until the queue is empty (tasks queued meanwhile run too). */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** One tick: queued tasks, then START_SERVER_TICK, then END_SERVER_TICK. */
    public void runTick() {
        serverThread = Thread.currentThread();
        runAllTasks();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        tickCount++;
    }

    public void runTicks(int count) {
        for (int i = 0; i < count; i++) {
            runTick();
        }
    }

    // ---- lifecycle ----

    /** Fires SERVER_STARTING then SERVER_STARTED. */
    public void start() {
        serverThread = Thread.currentThread();
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        running = true;
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Fires SERVER_STOPPING, runs the queued tasks, then fires SERVER_STOPPED. Players stay listed. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        runAllTasks();
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
