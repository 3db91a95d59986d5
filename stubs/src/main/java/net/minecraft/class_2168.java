// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a server
// command (a player or the console), with its permission level and where its feedback goes.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.MinecraftServer;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final Consumer<class_2561> sink;

    /**
     * @param player null for the console
     * @param level  permission level (4 for the console, the player's level otherwise)
     * @param sink   receives feedback and errors; null sends them to the player's chat
     */
    public class_2168(MinecraftServer server, class_3222 player, int level, Consumer<class_2561> sink) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.sink = sink != null ? sink : player != null ? player::method_43496 : text -> { };
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getPlayerOrThrow: fails for the console. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getPlayer: null for the console. */
    public class_3222 method_44023() {
        return player;
    }

    /** hasPermissionLevel */
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /** getName: the player's name, "Server" for the console. */
    public String method_9214() {
        return player != null ? player.method_7334().getName() : "Server";
    }

    /** sendFeedback: the text goes to the source; broadcasting to other ops is not modelled. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        sink.accept(feedback.get());
    }

    /** sendError: the text, in red, goes to the source. */
    public void method_9213(class_2561 message) {
        sink.accept(class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061));
    }
}
