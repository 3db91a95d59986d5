// Host example (not part of the mod): starts the mod the way Fabric does (fabric.mod.json entrypoints) on a
// stand-in server with a run folder and one in-process client, then runs console lines (HOST.md "The start").
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class Host {

    /** Entrypoints run once per start; a second start in the same JVM first drops the first one's listeners. */
    private static boolean startedBefore;

    /** Every printed line, in order; adding a line also prints it. */
    private final List<String> output = new ArrayList<>() {
        @Override public boolean add(String line) {
            System.out.println(line);
            return super.add(line);
        }
    };
    /** Players who joined in this run, by name: leaving and coming back keeps inventory and attachments. */
    private final Map<String, class_3222> known = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final MinecraftServer server;
    private final ClientHost client;
    private boolean stopped;

    public Host(Path runDir) {
        try {
            for (String dir : List.of("world", "config", "logs")) Files.createDirectories(runDir.resolve(dir));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FabricLoader.hostSetGameDir(runDir);
        if (startedBefore) {
            Event.hostResetAll();
            ServerPlayNetworking.hostReset();
            ClientPlayNetworking.hostReset();
        }
        startedBefore = true;
        JsonObject entrypoints = readModJson().getAsJsonObject("entrypoints");
        for (Object main : instances(entrypoints, "main")) ((ModInitializer) main).onInitialize();
        for (Object cl : instances(entrypoints, "client")) ((ClientModInitializer) cl).onInitializeClient();
        server = new MinecraftServer(runDir, this::print);
        client = new ClientHost(this);
    }

    private static JsonObject readModJson() {
        try (InputStream in = Host.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The entrypoint classes of one kind (a class name, or an object with "value"), instantiated. */
    private static List<Object> instances(JsonObject entrypoints, String kind) {
        List<Object> out = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(kind)) return out;
        for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
            // The "adapter" key is ignored and the value must name a class; Fabric's default
            // adapter also takes Class::field references, which fail here.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                out.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create entrypoint " + name, ex);
            }
        }
        return out;
    }

    public MinecraftServer server() { return server; }

    public List<String> output() { return output; }

    public void print(String line) { output.add(line); }

    public boolean stopped() { return stopped; }

    /** Saves and stops the server (players disconnect first). */
    public void stop() {
        if (stopped) return;
        stopped = true;
        print("[console] Stopping the server");
        server.hostStop();
    }

    /** Runs one console line, then the tasks it queued on the server thread. */
    public void line(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#") || stopped) return;
        try {
            run(line);
        } catch (Usage e) {
            print("[console] " + e.getMessage());
        }
        server.hostRunTasks();
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            server.method_3734().hostExecute(new class_2168(server, null, 4,
                    text -> print("[console] " + text.getString())), line.substring(1));
            return;
        }
        int colon = line.indexOf(": /");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            class_3222 player = online(line.substring(0, colon));
            String command = line.substring(colon + 3);
            if (!(player.isClient && client.runCommand(command))) {
                server.method_3734().hostExecute(new class_2168(server, player, player.permissionLevel, null), command);
            }
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "join", "client" -> join(arg(a, 1), a[0].equals("client"));
            case "leave" -> {
                class_3222 player = online(arg(a, 1));
                server.method_3760().hostLeave(player);
                print("[console] " + player.method_7334().getName() + " left the game");
            }
            case "op" -> {
                // Kept only in memory for this run, whereas the game saves its operators to
                // ops.json.
                ops.add(arg(a, 1));
                class_3222 player = server.method_3760().method_14566(a[1]);
                if (player != null) player.permissionLevel = 4;
                print("[console] Made " + a[1] + " a server operator");
            }
            case "give" -> give(online(arg(a, 1)), arg(a, 2), a.length > 3 ? number(a[3]) : 1);
            case "select" -> {
                class_3222 player = online(arg(a, 1));
                int slot = number(arg(a, 2));
                if (slot < 0 || slot > 8) throw new Usage("Hotbar slot 0-8");
                player.method_31548().field_7545 = slot;
                print("[console] " + a[1] + " holds " + describe(player.method_6047()));
            }
            case "inv" -> inventory(online(arg(a, 1)));
            case "place" -> server.method_30002().hostPlace(online(arg(a, 1)), pos(a, 2));
            case "use" -> server.method_30002().hostUse(online(arg(a, 1)), pos(a, 2));
            case "look" -> online(arg(a, 1)).lookPos = pos(a, 2);
            case "break" -> server.method_30002().hostBreak(pos(a, 1));
            case "block" -> print("[console] " + pos(a, 1) + ": " + server.method_30002().hostDescribe(pos(a, 1)));
            case "sleep" -> {
                double seconds;
                try {
                    seconds = Double.parseDouble(arg(a, 1));
                } catch (NumberFormatException e) {
                    throw new Usage("Not a number: " + a[1]);
                }
                // 20 ticks per second, paced on the wall clock as the game runs them (the mod's timers read it).
                long start = System.nanoTime();
                for (long t = 1, n = Math.round(seconds * 20); t <= n; t++) {
                    server.hostTick();
                    long wait = start + t * 50_000_000L - System.nanoTime();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }
            }
            case "save" -> {
                server.hostSave();
                print("[console] Saved the game");
            }
            case "stop" -> stop();
            case "screen", "click", "drag", "type", "key", "scroll", "shot", "esc", "menu" -> client.line(line);
            default -> throw new Usage("Unknown line: " + line);
        }
    }

    /** A player joins (with the in-process client for "client"); a returning name keeps its UUID. */
    private void join(String name, boolean withClient) {
        if (server.method_3760().method_14566(name) != null) throw new Usage(name + " is already online");
        if (withClient && server.method_3760().method_14571().stream().anyMatch(p -> p.isClient)) {
            throw new Usage("The client is already connected");
        }
        class_3222 player = known.computeIfAbsent(name, n -> new class_3222(server,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + n).getBytes(StandardCharsets.UTF_8)), n));
        player.permissionLevel = ops.contains(name) ? 4 : 0;
        player.isClient = withClient;
        player.clientChannels.clear();
        if (withClient) client.connect(player);
        print("[console] " + name + " joined the game");
        server.method_3760().hostJoin(player);
    }

    private void give(class_3222 player, String itemId, int count) {
        class_2960 id = class_2960.method_12829(itemId);
        class_1799 stack = id == null ? class_1799.field_8037 : new class_1799(class_7923.field_41178.method_10223(id), count);
        if (count < 1 || stack.method_7960()) throw new Usage("Unknown item or bad count: " + itemId + " " + count);
        // What does not fit is only reported here, whereas the game's /give drops the rest at the
        // player.
        player.method_31548().method_7394(stack);
        int left = stack.method_7947();
        print("[console] Gave " + (count - left) + " " + id + " to " + player.method_7334().getName()
                + (left > 0 ? " (inventory full, " + left + " not given)" : ""));
    }

    private void inventory(class_3222 player) {
        class_1661 inv = player.method_31548();
        boolean any = false;
        for (int i = 0; i < inv.field_7547.size(); i++) {
            class_1799 stack = inv.field_7547.get(i);
            if (stack.method_7960()) continue;
            any = true;
            print("[console] " + player.method_7334().getName() + " slot " + i + ": " + describe(stack)
                    + (i == inv.field_7545 ? " (held)" : ""));
        }
        if (!any) print("[console] " + player.method_7334().getName() + "'s inventory is empty");
    }

    private static String describe(class_1799 stack) {
        return stack.method_7960() ? "nothing"
                : stack.method_7947() + " " + class_7923.field_41178.method_10221(stack.method_7909());
    }

    private class_3222 online(String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new Usage(name + " is not online");
        return player;
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new Usage("Missing argument in: " + String.join(" ", a));
        return a[i];
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Usage("Not a whole number: " + s);
        }
    }

    private static class_2338 pos(String[] a, int from) {
        return new class_2338(number(arg(a, from)), number(arg(a, from + 1)), number(arg(a, from + 2)));
    }

    /** A console line that cannot run as written. */
    private static final class Usage extends RuntimeException {
        Usage(String message) { super(message); }
    }

    /** Runs on the run folder given as first argument (default "run"), reading console lines from stdin. */
    public static void main(String[] args) throws IOException {
        Path runDir = Path.of(args.length > 0 ? args[0] : "run");
        Files.createDirectories(runDir.resolve("logs"));
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) {
            System.setProperty("org.slf4j.simpleLogger.logFile", runDir.resolve("logs/latest.log").toString());
        }
        Host host = new Host(runDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !host.stopped() && (line = in.readLine()) != null; ) {
            try {
                host.line(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
                host.print("[console] Error: " + e);
            }
        }
        host.stop();
    }
}
