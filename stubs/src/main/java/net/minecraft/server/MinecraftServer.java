// Stand-in for Minecraft's MinecraftServer: one overworld under <run>/world, the player list, the user cache,
// the command manager, a task queue run on the server thread, and ticks (20 per game second) driven by the host.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

public class MinecraftServer implements Executor {

    private final class_3324 players = new class_3324(this);
    private final class_3312 userCache;
    private final class_3218 overworld;
    private final class_2170 commands;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Consumer<String> out;
    private boolean stopped;

    /** Creates the world and the command manager (its registration callbacks fire), then SERVER_STARTED. */
    public MinecraftServer(Path runDir, Consumer<String> out) {
        this.out = out;
        this.userCache = new class_3312(runDir.resolve("usercache.json"));
        this.overworld = new class_3218(this, runDir.resolve("world"));
        this.commands = new class_2170();
        // Only SERVER_STARTED fires; Fabric fires SERVER_STARTING first, which this stub never
        // does.
        for (ServerLifecycleEvents.ServerStarted l : ServerLifecycleEvents.SERVER_STARTED.listeners()) {
            l.onServerStarted(this);
        }
    }

    /** getPlayerManager. */
    public class_3324 method_3760() { return players; }

    /** getOverworld. */
    public class_3218 method_30002() { return overworld; }

    /** getWorld(key): the overworld is the only world loaded. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        return overworld.method_27983().equals(key) ? overworld : null;
    }

    /** getUserCache. */
    public class_3312 method_3793() { return userCache; }

    /** getRegistryManager. */
    public class_5455.class_6890 method_30611() { return class_5455.field_40585; }

    /** getCommandManager. */
    public class_2170 method_3734() { return commands; }

    /** Queues a task for the server thread (run between ticks and after each host line). */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Host: runs the queued tasks, including those they queue. */
    public void hostRunTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Host: one tick (1/20 s of game time). */
    public void hostTick() {
        hostRunTasks();
        overworld.hostTickWorld();
        for (ServerTickEvents.EndTick l : ServerTickEvents.END_SERVER_TICK.listeners()) l.onEndTick(this);
    }

    /** Host: writes the world data and its blocks. */
    public void hostSave() {
        overworld.method_17983().method_125();
        overworld.hostSaveWorld();
    }

    /** Host: SERVER_STOPPING, every player disconnects, the world is saved. */
    public void hostStop() {
        if (stopped) return;
        stopped = true;
        for (ServerLifecycleEvents.ServerStopping l : ServerLifecycleEvents.SERVER_STOPPING.listeners()) {
            l.onServerStopping(this);
        }
        hostRunTasks();
        for (class_3222 p : players.method_14571()) players.hostLeave(p);
        // SERVER_STOPPED never fires here; Fabric fires it after the worlds are saved.
        hostSave();
    }

    /** Host: prints a line of what a player or the console is told. */
    public void hostPrint(String line) { out.accept(line); }
}
