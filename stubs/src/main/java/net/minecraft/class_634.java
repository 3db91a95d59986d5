// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the client's live connection.
// It knows the player it plays as on the server and the channels the server announced.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class class_634 {

    private final class_3222 serverPlayer;
    private final List<class_2960> serverChannels;
    private final Consumer<String> commandSink;

    /** Host: a connection as {@code serverPlayer}; {@code commandSink} runs a chat command on it. */
    public class_634(class_3222 serverPlayer, Collection<class_2960> serverChannels, Consumer<String> commandSink) {
        this.serverPlayer = serverPlayer;
        this.serverChannels = List.copyOf(serverChannels);
        this.commandSink = commandSink;
    }

    /** Host: the player this connection plays as. */
    public class_3222 hostPlayer() {
        return serverPlayer;
    }

    /** Host: the channels the server receives on. */
    public List<class_2960> hostServerChannels() {
        return serverChannels;
    }

    /** getRegistryManager: the stand-in registries need no live view. */
    public class_5455 method_29091() {
        // Always the empty view, unlike the game, which returns the server's live registries.
        return class_5455.field_40585;
    }

    /** sendChatCommand (without the slash). */
    public void method_45730(String command) {
        commandSink.accept(command);
    }
}
