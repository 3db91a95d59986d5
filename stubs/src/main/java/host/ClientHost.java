// Host example, client side (not part of the mod): the in-process client. It connects as a server player
// (channels exchanged, client commands registered), receives the server's packets, ticks with the server,
// runs client commands, and takes the console's screen lines (HOST.md): screen, click, drag, type, key, scroll,
// shot, esc, menu. What the client's chat shows is printed as "[client] <text>".
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import fr.recraft.core.client.screen.MenuScreen;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;

public class ClientHost {

    /** GLFW codes of the keys the "key" line also takes by name. */
    private static final Map<String, Integer> KEYS = Map.of("enter", 257, "esc", 256, "backspace", 259,
            "tab", 258, "delete", 261, "right", 262, "left", 263, "home", 268, "end", 269, "space", 32);
    /** A screenshot pixel per screen pixel side. */
    private static final int SHOT_SCALE = 2;

    /** The client of the latest host start (a new start in the same JVM replaces it). */
    private static ClientHost current;

    private final Host host;
    private final class_310 client = class_310.method_1551();
    private class_3222 player;
    private CommandDispatcher<FabricClientCommandSource> commands;

    private final FabricClientCommandSource source = new FabricClientCommandSource() {
        @Override public void sendFeedback(class_2561 message) { client.hostChat(message.getString()); }

        @Override public void sendError(class_2561 message) { client.hostChat(message.getString()); }
    };

    public ClientHost(Host host) {
        this.host = host;
        current = this;
        client.hostChatSink(text -> host.print("[client] " + text));
        client.hostConnect(null, null);
        // The client ticks with the server, 20 times a second.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (current == this) tick();
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (current == this && handler.field_14140 == player) disconnect();
        });
    }

    /**
     * The client joins as {@code player}: the player gets the client's channels, the client gets a connection
     * and its player, the client commands are registered, then the server's channels are announced.
     */
    public void connect(class_3222 player) {
        this.player = player;
        client.hostRun(() -> {
            player.isClient = true;
            player.clientChannels.addAll(ClientPlayNetworking.hostChannels());
            List<class_2960> serverChannels = new ArrayList<>(ServerPlayNetworking.channels());
            String name = player.method_7334().getName();
            class_634 handler = new class_634(player, serverChannels, command -> host.line(name + ": /" + command));
            client.hostConnect(handler, new class_746(handler));
            commands = new CommandDispatcher<>();
            for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
                callback.register(commands, null);
            }
            // The channel list arrives as a packet: listeners run as on the network thread.
            client.hostReceive(() -> {
                for (C2SPlayChannelEvents.Register listener : C2SPlayChannelEvents.REGISTER.listeners()) {
                    listener.onChannelRegister(handler, ClientPlayNetworking::send, client, serverChannels);
                }
            });
        });
    }

    /** The client's player left: no connection, no player, no screen. */
    public void disconnect() {
        player = null;
        commands = null;
        client.hostRun(() -> client.hostConnect(null, null));
    }

    /** An S2C packet for {@code player}'s client; dropped unless the in-process client plays as them. */
    public static void deliver(class_3222 player, class_2960 id, class_2540 buf) {
        ClientHost host = current;
        if (host == null || host.player == null || !host.player.method_5667().equals(player.method_5667())) return;
        ClientPlayNetworking.hostDeliver(id, buf);
    }

    /** One client tick: queued tasks, then the screen's tick. */
    private void tick() {
        client.hostRun(() -> {
            if (client.field_1755 != null) client.field_1755.method_25393();
        });
    }

    /** A command typed by the client's player (without the slash): true when a client command took it. */
    public boolean runCommand(String command) {
        CommandDispatcher<FabricClientCommandSource> dispatcher = commands;
        if (dispatcher == null || dispatcher.getRoot().getChild(command.split(" ", 2)[0]) == null) return false;
        client.hostRun(() -> {
            try {
                dispatcher.execute(command, source);
            } catch (CommandSyntaxException e) {
                source.sendError(class_2561.method_43470(e.getMessage()));
            }
        });
        return true;
    }

    /** A console line for the client's screen. */
    public void line(String line) {
        String[] a = line.strip().split("\\s+");
        try {
            switch (a[0]) {
                case "screen" -> client.hostRun(() -> screen(a.length > 2 ? num(a[1]) : -1, a.length > 2 ? num(a[2]) : -1));
                case "click" -> {
                    double x = num(arg(a, 1));
                    double y = num(arg(a, 2));
                    int button = List.of(a).contains("right") ? 1 : 0;
                    boolean shift = List.of(a).contains("shift");
                    input(x, y, screen -> {
                        client.hostShiftDown = shift;
                        try {
                            screen.method_25402(x, y, button);
                            if (client.field_1755 != null) client.field_1755.method_25406(x, y, button);
                        } finally {
                            client.hostShiftDown = false;
                        }
                    });
                }
                case "type" -> {
                    String text = line.strip().length() > 4 ? line.strip().substring(5) : "";
                    input(-1, -1, screen -> {
                        for (char c : text.toCharArray()) {
                            if (client.field_1755 != null) client.field_1755.method_25400(c, 0);
                        }
                    });
                }
                case "key" -> {
                    String k = arg(a, 1).toLowerCase();
                    int code = KEYS.containsKey(k) ? KEYS.get(k) : (int) num(k);
                    input(-1, -1, screen -> screen.method_25404(code, 0, 0));
                }
                case "scroll" -> {
                    double x = num(arg(a, 1));
                    double y = num(arg(a, 2));
                    double amount = num(arg(a, 3));
                    input(x, y, screen -> screen.method_25401(x, y, amount));
                }
                case "drag" -> {
                    double x1 = num(arg(a, 1));
                    double y1 = num(arg(a, 2));
                    double x2 = num(arg(a, 3));
                    double y2 = num(arg(a, 4));
                    // Press, one move with the button held, release where the move ended.
                    input(x1, y1, screen -> {
                        screen.method_25402(x1, y1, 0);
                        screen.method_25403(x2, y2, 0, x2 - x1, y2 - y1);
                        screen.method_25406(x2, y2, 0);
                    });
                }
                case "esc" -> input(-1, -1, screen -> screen.method_25404(256, 0, 0));
                case "menu" -> client.hostRun(() -> client.method_1507(new MenuScreen()));
                case "shot" -> {
                    Path file = FabricLoader.getInstance().getGameDir().resolve(arg(a, 1));
                    int mx = a.length > 3 ? (int) num(a[2]) : -1;
                    int my = a.length > 3 ? (int) num(a[3]) : -1;
                    client.hostRun(() -> shot(file, mx, my));
                }
                default -> host.print("[client] Unknown client line: " + line);
            }
        } catch (IllegalArgumentException e) {
            host.print("[client] " + e.getMessage());
        }
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("Missing argument in: " + String.join(" ", a));
        return a[i];
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + s);
        }
    }

    /** Input to the open screen, after a frame drawn with the mouse where the input happens (as in the game). */
    private void input(double x, double y, Consumer<class_437> action) {
        client.hostRun(() -> {
            class_437 screen = client.field_1755;
            if (screen == null) {
                host.print("[client] No screen is open");
                return;
            }
            frame(screen, new BufferedImage(client.hostWidth, client.hostHeight, BufferedImage.TYPE_INT_ARGB), 1,
                    (int) x, (int) y);
            action.accept(screen);
        });
    }

    /** Draws one frame of {@code screen} over a plain backdrop (the world); returns the texts it drew. */
    private List<String> frame(class_437 screen, BufferedImage image, int scale, int mouseX, int mouseY) {
        class_332 context = new class_332(image, scale);
        context.method_25294(0, 0, client.hostWidth, client.hostHeight, 0xFF3A4A5A);
        screen.method_25394(context, mouseX, mouseY, 0f);
        return context.hostTexts();
    }

    /** Prints the open screen, its widgets, and the texts and items of one frame (mouse at x, y). */
    private void screen(double mouseX, double mouseY) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            host.print("[client] screen: none");
            return;
        }
        host.print("[client] screen: " + screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString()
                + "\" " + client.hostWidth + "x" + client.hostHeight);
        for (class_364 element : screen.method_25396()) host.print("[client]   " + describe(element));
        List<String> texts = frame(screen, new BufferedImage(client.hostWidth, client.hostHeight,
                BufferedImage.TYPE_INT_ARGB), 1, (int) mouseX, (int) mouseY);
        for (String text : texts) host.print("[client]   text " + text);
    }

    private static String describe(class_364 element) {
        if (!(element instanceof class_339 w)) return element.getClass().getSimpleName();
        String kind = w instanceof class_342 ? "field" : w instanceof class_4185 ? "button" : "widget";
        StringBuilder b = new StringBuilder(kind).append(' ').append(w.method_46426()).append(',')
                .append(w.method_46427()).append(' ').append(w.hostWidth()).append('x').append(w.hostHeight());
        if (w instanceof class_342 field) {
            b.append(" \"").append(field.method_1882()).append('"');
            if (field.hostPlaceholder() != null) b.append(" hint \"").append(field.hostPlaceholder().getString()).append('"');
        } else {
            b.append(" \"").append(w.method_25369().getString()).append('"');
        }
        if (!w.field_22763) b.append(" inactive");
        if (w.method_25370()) b.append(" focused");
        return b.toString();
    }

    /** Saves one frame of the open screen as a PNG (twice the screen size). */
    private void shot(Path file, int mouseX, int mouseY) {
        BufferedImage image = new BufferedImage(client.hostWidth * SHOT_SCALE, client.hostHeight * SHOT_SCALE,
                BufferedImage.TYPE_INT_ARGB);
        if (client.field_1755 != null) {
            frame(client.field_1755, image, SHOT_SCALE, mouseX, mouseY);
        } else {
            new class_332(image, SHOT_SCALE).method_25294(0, 0, client.hostWidth, client.hostHeight, 0xFF3A4A5A);
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
            host.print("[client] Saved screenshot as " + file.getFileName());
        } catch (IOException e) {
            host.print("[client] Couldn't save screenshot: " + e.getMessage());
        }
    }
}
