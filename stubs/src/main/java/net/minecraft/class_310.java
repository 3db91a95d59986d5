// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the in-process client. It holds the
// current screen, the client player and the connection (both null until the host connects it), the text
// renderer and a classpath resource manager. execute() runs a task at once when called from the client's
// own work, and otherwise queues it for the client's next turn (packet receivers run "on the network
// thread", so what they hand to execute() waits, as in the game).
package net.minecraft;

import java.net.URL;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 implements Executor {

    private static final class_310 INSTANCE = new class_310();
    private static final ThreadLocal<Boolean> RECEIVING = ThreadLocal.withInitial(() -> false);

    /** currentScreen, null when none is open. */
    public class_437 field_1755;
    /** player, null outside a world. */
    public class_746 field_1724;
    /** textRenderer. */
    public final class_327 field_1772 = new class_327();

    private class_634 networkHandler;
    private final class_3300 resourceManager = id -> {
        URL url = class_310.class.getResource("/assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url::openStream));
    };

    /** Host setting: the scaled window size screens are laid out in. */
    public int hostWidth = 480;
    public int hostHeight = 287;
    /** Host: whether Shift is held. */
    public boolean hostShiftDown;

    private Consumer<String> chatSink = System.out::println;
    private final ReentrantLock lock = new ReentrantLock();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private class_310() {
    }

    /** getInstance. */
    public static class_310 method_1551() {
        return INSTANCE;
    }

    /** getNetworkHandler: null when not connected. */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getResourceManager. */
    public class_3300 method_1478() {
        return resourceManager;
    }

    /**
     * setScreen: the old screen is told it is removed (and Fabric's remove event fires for it), then the new
     * one (if any) is initialised at the window size.
     */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.method_25432();
            ScreenEvents.hostRemoved(old);
        }
        // A null screen stays null here. The game opens its title screen instead when no world is
        // loaded.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, hostWidth, hostHeight);
    }

    @Override
    public void execute(Runnable task) {
        if (lock.isHeldByCurrentThread() && !RECEIVING.get()) task.run();
        else tasks.add(task);
    }

    /** Host: runs client work (input, a tick, a command), with the queued tasks before and after it. */
    public void hostRun(Runnable work) {
        lock.lock();
        try {
            drain();
            work.run();
            drain();
        } finally {
            lock.unlock();
        }
    }

    private void drain() {
        Runnable task;
        // At most 100,000 tasks run per drain, and the rest wait for the next hostRun. The game
        // keeps running tasks until its queue is empty.
        for (int n = 0; n < 100_000 && (task = tasks.poll()) != null; n++) task.run();
    }

    /** Host: runs a packet receiver as the network thread would; what it hands to execute() is queued. */
    public void hostReceive(Runnable receiver) {
        boolean was = RECEIVING.get();
        RECEIVING.set(true);
        try {
            receiver.run();
        } finally {
            RECEIVING.set(was);
        }
    }

    /** Host: joins (handler and player) or leaves (nulls; the screen closes and the queue is dropped). */
    public void hostConnect(class_634 handler, class_746 player) {
        if (handler == null && field_1755 != null) method_1507(null);
        if (handler == null) tasks.clear();
        this.networkHandler = handler;
        this.field_1724 = player;
    }

    /** Host: where the client's chat lines go. */
    public void hostChatSink(Consumer<String> sink) {
        this.chatSink = sink;
    }

    /** Host: one line of the client's chat. */
    public void hostChat(String text) {
        chatSink.accept(text);
    }
}
